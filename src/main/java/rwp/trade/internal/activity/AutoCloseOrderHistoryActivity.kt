/*
 * Shows the auto-close push text in a dialog that cannot be cancelled. It colours the first
 * integer, the first signed decimal and the last "USDT" in the text. Spans are applied only when
 * both regex searches succeed. Any exception while styling is swallowed, so the text still appears
 * with whatever spans were already set. Pressing either button finishes the activity, and the
 * button labelled confirm also opens trade history.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.ColorService

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SizeUtils

import java.util.regex.Pattern

import rwp.trade.R
import rwp.trade.export.ROUTE_TRADE_HISTORY

@Route(path = "/trade/auto_close_order_history")
class AutoCloseOrderHistoryActivity : BaseActivity() {

    /**
     * Finds the first run of digits anywhere, even inside a decimal: in "80% -3.25" it matches
     * "80".
     */
    private val integerPattern = Pattern.compile("(\\d+)")

    /**
     * Needs digits on both sides of a dot and allows a leading minus, so "-3.25" matches whole but
     * "80" does not.
     */
    private val decimalPattern = Pattern.compile("(-?\\d+\\.\\d+)")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = intent.getStringExtra("content")

        val ssb = SpannableStringBuilder(content)
        // 匹配出比例
        try {
            // Holds at most one integer match followed by one decimal match, in that order.
            val list = ArrayList<String>()
            var matcher = integerPattern.matcher(ssb.toString())
            if (matcher.find()) {
                val str = matcher.group()
                list.add(str)
            }
            matcher = decimalPattern.matcher(ssb.toString())
            if (matcher.find()) {
                val str = matcher.group()
                list.add(str)
            }

            // Both searches must have matched; otherwise the text is shown without spans.
            if (list.size == 2) {
                // The integer is located by its first occurrence and the decimal by its last. For
                // example, "80" starting at index 6 spans 6 to 8.
                val firstStartIndex = ssb.indexOf(list.first())
                val firstEndIndex = firstStartIndex + list.first().length
                val secondStartIndex = ssb.lastIndexOf(list.last())
                val secondEndIndex = secondStartIndex + list.last().length

                // If "USDT" is missing, lastIndexOf returns -1 and the USDT setSpan calls throw.
                // The catch absorbs this, so the two colour spans set earlier remain.
                val usdtStartIndex = ssb.lastIndexOf("USDT")
                val usdtEndIndex = ssb.lastIndexOf("USDT") + 4

                // The decimal's sign picks the colour: "-3.25" gives pl < 0 and the loss colour,
                // while 0.0 or an unparsable value counts as profit.
                val pl = list.last().toDoubleOrNull() ?: 0.0

                ssb.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_master)),
                    firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                ssb.setSpan(
                    ForegroundColorSpan(ColorService.getProfitOrLossColor { pl >= 0 }),
                    secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                ssb.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_third_level_text)),
                    usdtStartIndex, usdtEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                // "USDT" is also italicised and sized to 14sp, converted to pixels.
                ssb.setSpan(StyleSpan(Typeface.ITALIC), usdtStartIndex, usdtEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                ssb.setSpan(
                    AbsoluteSizeSpan(SizeUtils.sp2px(14f)),
                    usdtStartIndex,
                    usdtEndIndex,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }


        } catch (e: Throwable) {
        }


        // The dialog cannot be cancelled and onBackPressed does nothing, so only a button closes
        // the activity.
        AlertDialog.Builder(context)
            .setMessage(ssb)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setNegativeButton(getString(R.string.confirm)) { dialog, _ ->
                dialog.dismiss()
                // Trade history is opened before this activity finishes. The button labelled
                // cancel only finishes.
                ARouter.getInstance().build(ROUTE_TRADE_HISTORY).navigation()
                finish()
            }
            .show()
    }

    override fun onBackPressed() {
        // Back is ignored; the dialog has to be answered
    }

}
