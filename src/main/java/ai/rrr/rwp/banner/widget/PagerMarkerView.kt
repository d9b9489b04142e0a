package ai.rrr.rwp.banner.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of page markers under a banner: one image per page, the focus image on the current page
 * and the no-focus image on the others (or, where colours are set instead, a dot of the focus or
 * no-focus colour). Each marker is 2 × radius pixels square, with radius pixels between markers.
 * Set the radius and images before the count.
 */
class PagerMarkerView : LinearLayout {

    private var radius = 0
    private var focusResource = 0
    private var noFocusResource = 0
    private var focusColor: Int? = null
    private var noFocusColor: Int? = null

    private var marked = 0

    /** The marked page. */
    val current: Int
        get() = marked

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

    fun setFocusColor(color: Int) {
        focusColor = color
    }

    fun setNoFocusColor(color: Int) {
        noFocusColor = color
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
        marked = position
        for (i in 0 until childCount) {
            val image = getChildAt(i) as ImageView
            val color = if (i == position) focusColor else noFocusColor
            if (color == null) {
                image.setImageResource(if (i == position) focusResource else noFocusResource)
            } else {
                image.setImageDrawable(GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                })
            }
        }
    }
}
