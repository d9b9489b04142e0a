/*
 * Picks display colors for profit and loss from a stored preference, swapping the two resource
 * colors when the red-profit setting is off. The preference lives in Hawk under one key, and an
 * unset key reads as true. Each of the three colors is resolved from the app context on first use
 * and then cached.
 */
package rwp.newsstream.widget

import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.Utils
import com.orhanobut.hawk.Hawk
import rwp.newsstream.R

object ColorThreeService {
    private const val KEY_RED_PROFIT_GREEN_LOSS = "KEY_RED_PROFIT_GREEN_LOSS"
    private val dsProfit by lazy {
        ContextCompat.getColor(Utils.getContext(), R.color.ds_profit)
    }
    private val dsLoss by lazy {
        ContextCompat.getColor(Utils.getContext(), R.color.ds_loss)
    }
    private val dsEmpty by lazy {
        ContextCompat.getColor(Utils.getContext(), R.color.text_content666)
    }
    /**
     * True only once a value has been stored, which lets callers tell the default from an explicit
     * choice.
     */
    fun isProfitLossColorInit() = Hawk.contains(KEY_RED_PROFIT_GREEN_LOSS)
    var isProfitRedGreenLoss: Boolean
        get() = Hawk.get(KEY_RED_PROFIT_GREEN_LOSS) ?: true
        set(value) {
            Hawk.put(KEY_RED_PROFIT_GREEN_LOSS, value)
        }

    fun getProfitColor(): Int {
        return if (isProfitRedGreenLoss) {
            dsProfit
        } else {
            dsLoss
        }
    }

    /**
     * Mirrors getProfitColor, so it returns the opposite resource for the same setting.
     */
    fun getLossColor(): Int {
        return if (isProfitRedGreenLoss) {
            dsLoss
        } else {
            dsProfit
        }
    }

    fun getEmptyColor() = dsEmpty

    /**
     * For example, buyLong true with the default setting returns ds_profit.
     */
    fun getProfitOrLossColor(buyLong: Boolean): Int {
        if (buyLong) {
            return getProfitColor()
        }
        return getLossColor()
    }

    /**
     * The block is invoked once per call.
     */
    fun getProfitOrLossColor(block: () -> Boolean): Int {
        if (block()) {
            return getProfitColor()
        }
        return getLossColor()
    }

}
