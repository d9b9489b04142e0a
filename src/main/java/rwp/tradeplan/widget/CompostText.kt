/*
 * Lays out four text views from one layout resource and styles them from XML attributes once,
 * while the view is constructed. The constructor inflates the layout into itself, reads text,
 * color and size for each corner from the ComposeText styleable, applies them, then recycles the
 * attribute array. After that the four views are exposed so callers can change them at runtime.
 */
package rwp.tradeplan.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import rwp.tradeplan.R

class CompostText(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * These are fallback colors and sizes, used only when the XML leaves out the matching
     * attribute. The size fallbacks go to setTextSize as they are.
     */
    private val defaultLeftColor = "#ED5339"
    private val defaultBottomColor = "#BDC3D3"
    private val defaultLeftSize = 40f
    private val defaultRightSize = 16f
    private val defaultBottomSize = 20f


    val leftTop: TextView
    val rightTop: TextView
    val leftbottom: TextView
    val rightbottom: TextView

    init {
        // Passing this as the root attaches the inflated children here, so findViewById on the
        // returned view finds the four corner views.
        val popView = inflate(context, R.layout.view_compost_text, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ComposeText)
        val leftTopText = attributes.getString(R.styleable.ComposeText_leftTopText)
        val leftTopColor = attributes.getColor(R.styleable.ComposeText_leftTopColor, Color.parseColor(defaultLeftColor))
        val leftTopSize = attributes.getDimension(R.styleable.ComposeText_leftTopSize, defaultLeftSize)

        val rightTopText = attributes.getString(R.styleable.ComposeText_rightTopText)
        val rightTopSize = attributes.getDimension(R.styleable.ComposeText_rightTopSize, defaultRightSize)

        val bottomText = attributes.getString(R.styleable.ComposeText_leftBottom)
        val bottomColor = attributes.getColor(R.styleable.ComposeText_leftBottomColor, Color.parseColor(defaultBottomColor))
        val bottomSize = attributes.getDimension(R.styleable.ComposeText_leftBottomSize, defaultBottomSize)

        val rightBottomText = attributes.getString(R.styleable.ComposeText_rightBottom)
        val rightBottomSize = attributes.getDimension(R.styleable.ComposeText_rightBottomSize, defaultBottomSize)
        leftTop = popView.findViewById(R.id.tv_top_left)
        rightTop = popView.findViewById(R.id.tv_top_right)
        leftbottom = popView.findViewById(R.id.tv_bottom_left)
        rightbottom = popView.findViewById(R.id.tv_bottom_right)

        // A missing text attribute gives null, which leaves the view empty. The top-right view has
        // no color attribute of its own and takes the top-left color, and both bottom views share
        // one color.
        leftTop.text = leftTopText
        leftTop.setTextSize(leftTopSize)
        leftTop.setTextColor(leftTopColor)
        rightTop.text = rightTopText
        rightTop.setTextSize(rightTopSize)
        rightTop.setTextColor(leftTopColor)

        leftbottom.text = bottomText
        leftbottom.setTextSize(bottomSize)
        leftbottom.setTextColor(bottomColor)

        rightbottom.text = rightBottomText
        rightbottom.setTextColor(bottomColor)
        rightbottom.setTextSize(rightBottomSize)
        // All attribute reads happen above this line because the array must not be read once it is
        // recycled.
        attributes.recycle()
    }

}
