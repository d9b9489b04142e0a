/*
 * Picks the colors for rising and falling values from a stored Hawk boolean. When it is true,
 * rising values use ds_profit and falling values use ds_loss. When it is false, the two colors are
 * swapped. When nothing is stored, the default is true.
 */
package ai.rrr.rwp.design

import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.Utils
import com.orhanobut.hawk.Hawk

object ColorService {
    private const val KEY_RED_PROFIT_GREEN_LOSS = "KEY_RED_PROFIT_GREEN_LOSS"

    /**
     * Both colors are read once, on first use, through Utils' app context. After that the cached
     * ints are returned.
     */
    private val dsProfit by lazy { ContextCompat.getColor(Utils.getContext(), R.color.ds_profit) }
    private val dsLoss by lazy { ContextCompat.getColor(Utils.getContext(), R.color.ds_loss) }

    /**
     * 是否 涨跌+10 颜色是否初始化
     */
    fun isProfitLossColorInit() = Hawk.contains(KEY_RED_PROFIT_GREEN_LOSS)

    /**
     * 是否 涨跌+10  涨:红色 跌:绿色
     */
    fun isProfitRedGreenLoss() = Hawk.get<Boolean?>(KEY_RED_PROFIT_GREEN_LOSS) ?: true

    /**
     * 设置 涨跌+10 色值
     */
    fun setProfitRedGreenLoss(profitRedGreenLoss: Boolean) {
        Hawk.put(KEY_RED_PROFIT_GREEN_LOSS, profitRedGreenLoss)
    }

    /**
     * 涨的颜色
     */
    fun getProfitColor() = if (isProfitRedGreenLoss()) dsProfit else dsLoss

    /**
     * 跌的颜色
     */
    fun getLossColor() = if (isProfitRedGreenLoss()) dsLoss else dsProfit

    /**
     * 盈利或者损失的颜色
     */
    fun getProfitOrLossColor(buyLong: Boolean) = if (buyLong) getProfitColor() else getLossColor()
    /**
     * The block is called on every invocation; a true result gives the profit color.
     */
    fun getProfitOrLossColor(block: () -> Boolean) = if (block()) getProfitColor() else getLossColor()
}
