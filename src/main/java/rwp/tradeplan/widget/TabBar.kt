/*
 * Horizontal tab strip built once from its XML tag. Each label becomes an inflated item whose
 * first child is the text and whose second is the underline. Taps and check() both go through
 * onItemClick, which restyles every item, stores the position and notifies the listener, while a
 * pre-draw listener keeps the tabs at equal width.
 */
package rwp.tradeplan.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import rwp.tradeplan.R

class TabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {
    init {
        orientation = LinearLayout.HORIZONTAL
        var item: RelativeLayout
        var tv: TextView
        // The tag is the only source of labels, so a missing tag aborts construction.
        if (tag == null) {
            throw RuntimeException("Please setLoginUser string array!!")
        }
        // A tag that parses as an integer is used as a string-array resource id. Any failure there
        // falls back to splitting the tag text on commas, e.g. "Buy,Sell," gives two tabs because
        // trailing empty pieces are dropped.
        val strArr: Array<String>? = try {
            val strArrId = Integer.parseInt(tag.toString())
            resources.getStringArray(strArrId)
        } catch (e: Throwable) {
            null
        }
        val defArr = if (strArr == null) {
            tag.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        } else {
            strArr
        }
        var layoutId: Int
        val length = defArr.size
        for (i in 0 until length) {
            // A single tab takes the left layout, since the first branch is checked before the
            // last-index branch.
            layoutId = if (i == 0) {
                R.layout.tabbar_item_left
            } else if (i == defArr.size - 1) {
                R.layout.tabbar_item_right
            } else {
                R.layout.tabbar_item_centre
            }
            item = View.inflate(context, layoutId, null) as RelativeLayout
            item.isClickable = true
            item.setOnClickListener { onItemClick(i) }
            tv = item.getChildAt(0) as TextView
            tv.text = defArr[i]
            addView(item)
        }
        // Give every tab the same width
        this.viewTreeObserver.addOnPreDrawListener {
            val width = this@TabBar.measuredWidth
            val avgWidth = width / this@TabBar.childCount
            val childCount = this@TabBar.childCount
            for (i in 0 until childCount) {
                val item = this@TabBar.getChildAt(i)
                val params = item.layoutParams
                params.width = avgWidth
                item.layoutParams = params
            }
            true
        }
    }

    fun check(position: Int) {
        onItemClick(position)
    }

    private fun onItemClick(position: Int) {
        var item: ViewGroup
        var tv: TextView
        var line: View
        run {
            val center = childCount
            var i = 0
            while (i < center) {
                item = this.getChildAt(i) as ViewGroup
                tv = item.getChildAt(0) as TextView
                line = item.getChildAt(1)
                // A position outside the children highlights nothing, yet it is still stored and
                // reported to the listener.
                if (i == position) {
                    tv.setTextColor(resources.getColor(R.color.tabbar_checked))
                    tv.setTypeface(Typeface.DEFAULT_BOLD)
                    line.visibility = View.VISIBLE
                } else {
                    tv.setTextColor(resources.getColor(R.color.tabbar_default))
                    tv.setTypeface(Typeface.DEFAULT)
                    line.visibility = View.GONE
                }
                i++
            }
        }
        this.position = position
        mOnItemClickListener?.onItemClick(this, position)
    }

    /**
     * This starts at 0 even though no tab is styled as checked until check or a tap runs.
     */
    var position: Int = 0
        private set
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(tabBar: TabBar, position: Int)
    }
}
