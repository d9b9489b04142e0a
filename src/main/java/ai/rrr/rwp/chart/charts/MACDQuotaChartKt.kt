/*
 * Computes MACD values for a kline series and formats them as a coloured legend. mountMacd walks
 * the lines in order, carrying the 12 and 26 EMAs of the close price and the DEA from one line to
 * the next. It stores a MACD object in each line's data map. MACD.toDesc renders one such object
 * as a spannable with a grey label and DIF, DEA and M segments in the chart's line colours.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.util.toYuan

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.blankj.utilcode.util.Utils

/**
 * Key shared with MACDQuotaChart, which reads the entry back.
 */
const val DATA_KEY_MACD_ENTRY = "DATA_KEY_MACD_ENTRY"

/**
 * Tags the lines in place and returns the same list.
 */
fun mountMacd(lines: List<KLine>) = run {
    var ema12 =0f
    var ema26 =0f
    var dea = 0f
    lines.forEachIndexed { index, kLine ->
        val closePrice =  kLine.close.toFloat()
        // Both EMAs start at the first close, so DIF is 0 there; DEA starts at 0.
        if( index == 0 ) {
            ema12=closePrice
            ema26=closePrice
        } else {
            // Weights 2/13 and 2/27 are the 12- and 26-period EMAs. Example: ema12 10 and close 23
            // give 110/13 + 46/13 = 12.
            ema12=(11 * ema12) / 13 + closePrice *2 /13
            ema26=(25 * ema26) / 27 + closePrice *2 / 27
        }
        val dif = ema12-ema26
        // Weight 2/10 gives a 9-period EMA of DIF.
        dea= (8 * dea) / 10 + dif * 2 / 10
        // Example: DIF 1 and DEA 0.2 give M = 1.6.
        val macd = (dif - dea) * 2
        kLine.data[DATA_KEY_MACD_ENTRY] = MACD(macd=macd, dif=dif, dea = dea)
    }
    lines
}

fun MACD.toDesc() = run {
    // Four decimals, switching to two once the value reaches 1000; negative values keep four.
    val difString = dif.toYuan(4).toPlainString().let { if (dif >= 1_000) dif.toYuan(2).toPlainString() else it }
    val deaString = dea.toYuan(4).toPlainString().let { if (dea >= 1_000) dea.toYuan(2).toPlainString() else it }
    val mString = macd.toYuan(4).toPlainString().let { if (macd >= 1_000) macd.toYuan(2).toPlainString() else it }

    String.format("MACD(12,26,9)  DIF: %s  DEA: %s  M: %s", difString, deaString, mString).let {
        val ssb = SpannableStringBuilder(it)

        // Segments: "MACD(12,26,9)  " is 15 chars, "DIF: "/"DEA: " are 5, "M: " is 3, separators are 2
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.grayDark)), 0,15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The DIF span runs from the label's end through the DIF value and its trailing separator.
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma5_line)), 15,15+5+difString.length+"  ".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Measured back from the end, because the DEA text varies in length; it stops where "M: "
        // begins.
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma10_line)), 15+5+difString.length+"  ".length,ssb.length-mString.length-3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma30_line)), ssb.length-mString.length-3,ssb.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb
    }

}
