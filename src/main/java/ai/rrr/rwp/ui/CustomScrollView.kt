package ai.rrr.rwp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that tells its listener when the scroll reaches the top or the bottom. Each is
 * reported once on arriving there, and again only after the view has scrolled away from that
 * edge; content added at the bottom moves the edge, so the next arrival is reported.
 */
class CustomScrollView : ScrollView {

    interface OnScrollChangeListener {
        fun onScrollToStart()
        fun onScrollToEnd()
    }

    private var listener: OnScrollChangeListener? = null

    private var wasAtEnd = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnScrollChangeListener(listener: OnScrollChangeListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val atEnd = !canScrollVertically(1)
        val arrivedAtEnd = atEnd && !wasAtEnd
        wasAtEnd = atEnd
        val listener = listener ?: return
        if (t == 0 && oldt != 0) {
            listener.onScrollToStart()
        }
        if (arrivedAtEnd) {
            listener.onScrollToEnd()
        }
    }
}
