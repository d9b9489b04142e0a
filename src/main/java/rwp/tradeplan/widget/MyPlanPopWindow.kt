/*
 * Shows a transparent, wrap-content popup that explains the plan commission formula with the
 * sharing ratio highlighted. It does not take focus. Being outside-touchable with a background set
 * lets a touch outside close it. setData rebuilds the text each time it is called.
 */
package rwp.tradeplan.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import rwp.tradeplan.R

class MyPlanPopWindow(val context: Context) : PopupWindow(context) {
    private var popView: View? = null
    private var plshareratio: Int? = 0

    init {
        popView = View.inflate(context, R.layout.pop_view_myplan, null)
        contentView = popView
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val hight = ViewGroup.LayoutParams.WRAP_CONTENT
        setWidth(width)
        setHeight(hight)
        isFocusable = false
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setData(plshareratio: Int?) {
        this.plshareratio = plshareratio

        val tv_des = popView?.findViewById<TextView>(R.id.tv_des)
        // Example: a ratio of 30 ends the text with "30%", so the span starts 1 + 2 characters
        // before the end. A null ratio prints and highlights "null%".
        val sb = SpannableStringBuilder("计划提成 = 跟单用户盈利 *${plshareratio}%")
        // Highlights the ratio and the trailing percent sign
        sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_button_start_color)),
                sb.length - 1 - plshareratio.toString().length, sb.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_des?.text = sb
    }

}
