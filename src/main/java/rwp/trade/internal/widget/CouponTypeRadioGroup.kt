/*
 * Renders coupon amounts as a two-column money radio group whose labels end in " BTC".
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import android.content.Context
import android.util.AttributeSet

open class CouponTypeRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MoneyRadioGroup(context, attrs, defStyleAttr) {

    /**
     * Each item passes through toYuan(-1), then is formatted with the pattern #.######, then gets
     * the BTC suffix.
     */
    override fun transformValue(item: String) = "${item.toYuan(-1).toFormatString("#.######")} BTC"

    override fun getColumnSize() = 2
}
