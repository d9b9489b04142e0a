/*
 * Configures a RangeView whose adapter rejects any value above 5 and shows a long toast with a
 * limit hint; other values are bounded by min and max. Values are displayed as plain decimals.
 */
package rwp.trade.internal.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import rwp.trade.R

@SuppressLint("SetTextI18n")
class CouponCountView : RangeView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        rangeAdapter = object : RangeAdapter {
            override fun testValue(value: Int , increment: Boolean): Boolean {
                // The cap of 5 applies whatever max is: value 6 shows the toast and is rejected
                // even when max is 100, and each rejected attempt shows the toast again.
                if (value > 5) {
                    Toast.makeText(context, context.getString(
                        R.string.coupon_buy_count_limit_hint), Toast.LENGTH_LONG).show()
                    return true
                }
                // Below the cap, min and max still apply, so a max under 5 is the tighter bound.
                return value < min || value > max
            }

            override fun formatValue(value: Int): CharSequence {
                return "$value"
            }
        }
    }
}
