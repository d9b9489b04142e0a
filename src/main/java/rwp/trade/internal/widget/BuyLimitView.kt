/*
 * Configures a RangeView for a take-profit or stop-loss percentage: values move in steps of 10,
 * and -1 is accepted when the maximum is open. Each value is shown as a label followed by a
 * percent, or "--" for -1. The label part is coloured through ColorService according to takeProfit
 * and sized at 14 sp, while the view's text size is set to 16.
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.design.ColorService
import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import com.blankj.utilcode.util.SizeUtils
import rwp.trade.R

@SuppressLint("SetTextI18n")
class BuyLimitView : RangeView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        step = 10
        rangeAdapter = object : RangeAdapter {
            override fun testValue(value: Int, increment: Boolean): Boolean {
                // With an open maximum, -1 passes the check; any other value must lie within [min,
                // max].
                if (isMaxOpen() && value == -1){
                    return false
                }
                return value < min || value > max
            }

            override fun formatValue(value: Int): CharSequence {
                Log.d("BuyLimitView", "value: $value")
                // Rendering -1 also calls setButtonEnabled(false, 5) as a side effect.
                if (value == -1) {
                    setButtonEnabled(false, 5)
                }
                val textVal : String
                val interV = if (takeProfit) context.getString(
                    R.string.take_profit
                ) else context.getString(
                    R.string.stop_loss
                )
                if (value != -1) {
                    // A value of 0 is displayed as 1%, so 0 renders "<label> 1%", 20 renders
                    // "<label> 20%" and -1 renders "<label> --".
                    if (value == 0)
                        textVal = "$interV 1%"
                    else{
                        textVal = "$interV $value%"
                    }
                } else {
                    textVal = "$interV --"
                }
                val ssb = SpannableStringBuilder(textVal)
                // Spans cover only the label characters [0, interV.length); EXCLUSIVE_INCLUSIVE
                // means text inserted at the label's end takes on the style.
                ssb.setSpan(
                    ForegroundColorSpan(ColorService.getProfitOrLossColor { takeProfit }),
                    0,
                    interV.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                // sp2px turns 14 sp into pixels because AbsoluteSizeSpan here is measured in
                // pixels.
                ssb.setSpan(
                    AbsoluteSizeSpan(SizeUtils.sp2px(14f)),
                    0,
                    interV.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                return ssb
            }
        }
        setTextSize(16f)

    }

    /**
     * Zero and -1 both count as not set, even though 0 displays as 1%.
     */
    fun isNoSetting(): Boolean {
        return value <= 0
    }

    fun isNoSettingValue(value: Int): Boolean {
        return value <= 0
    }


}
