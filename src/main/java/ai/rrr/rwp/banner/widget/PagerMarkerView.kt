package ai.rrr.rwp.banner.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of page markers under a banner: one image per page, the focus image on the current page
 * and the no-focus image on the others. Each marker is 2 × radius pixels square, with radius
 * pixels between markers. Set the radius and images before the count.
 */
class PagerMarkerView : LinearLayout {

    private var radius = 0
    private var focusResource = 0
    private var noFocusResource = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setRadius(radius: Int) {
        this.radius = radius
    }

    fun setFocusResource(resId: Int) {
        focusResource = resId
    }

    fun setNoFocusResource(resId: Int) {
        noFocusResource = resId
    }

    /**
     * Shows count markers with the first one current; 0 shows none.
     */
    fun setCount(count: Int) {
        removeAllViews()
        for (i in 0 until count) {
            val params = LayoutParams(radius * 2, radius * 2)
            params.setMargins(radius / 2, 0, radius / 2, 0)
            addView(ImageView(context), params)
        }
        setCurrent(0)
    }

    fun setCurrent(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(if (i == position) focusResource else noFocusResource)
        }
    }
}
