@file:JvmName("RSIQuotaChartKt")

package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.util.toBigDecimalFormatString

import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.blankj.utilcode.util.Utils

const val DATA_KEY_RSI_ENTRY = "DATA_KEY_RSI_ENTRY"

/**
 * It will not check any exception, Please set params valid yourself.
 */
fun List<KLine>.mountRsi(): List<KLine> {
    // data 是不可变集合，需要从外部赋值或者放一个可变集合到内部再里面不断修改
    val rsi6List = calcRsi(6)
    // Each list has one value per kline, so index i below is valid for all three.
    val rsi12List = calcRsi(12)
    val rsi24List = calcRsi(24)
    forEachIndexed { i, kLine ->
        (kLine.data as MutableMap<String, Any>).put(
            DATA_KEY_RSI_ENTRY, RSI(
                rsi6List[i],
                rsi12List[i],
                rsi24List[i]
            )
        )
    }
    return this
}

/**
 * Returns one value per element. The first n-1 values are 0 because no full window of n lines
 * exists yet.
 */
fun List<KLine>.calcRsi(n: Int): List<Float> {
    val rsis = arrayListOf<Float>()
    var lastRsi = 0F
    forEachIndexed { i, _ ->
        // above first element
        if (i < n - 1) {
            rsis.add(0F)
        } else {
            var rsiUp = 0F
            var rsiDown = 0F
            // The window covers the n lines ending at i. Gains and losses are measured from
            // preClose to close within each line.
            for (a in i - n + 1..i) {
                val kLine = this[a]
                if (kLine.preClose < kLine.close) {
                    rsiUp += (kLine.close - kLine.preClose).toFloat()
                }
                if (kLine.preClose > kLine.close) {
                    rsiDown += (kLine.preClose - kLine.close).toFloat()
                }
            }
            val rsiUpAvg = rsiUp / (n * 1F)
            val rsiDownAvg = rsiDown / (n * 1F)
            // Example with n=6, total gains 6 and total losses 3: the averages are 1 and 0.5, and
            // rsi=100*1/1.5≈66.67.
            // With only gains the value is 100 and with only losses it is 0. With neither, the
            // previous value is repeated, which is 0 if no value has been computed yet.
            if (rsiUpAvg + rsiDownAvg != 0F) {
                val rsi = 100 * rsiUpAvg / (rsiUpAvg + rsiDownAvg)
                rsis.add(rsi)
                lastRsi = rsi
            } else {
                rsis.add(lastRsi)
            }
        }
    }
    return rsis
}

fun RSI.toDesc(): SpannableStringBuilder {
    val rsi6Description = rsi6.toBigDecimalFormatString("0.00")
    val rsi12Description = rsi12.toBigDecimalFormatString("0.00")
    val rsi24Description = rsi24.toBigDecimalFormatString("0.00")
    val descInfo = "RSI(6): ${rsi6Description}  RSI(12): ${rsi12Description}  RSI(24): ${rsi24Description}"
    return SpannableStringBuilder(descInfo).apply {

        // "RSI(6): " is 8 characters. With a description of "12.34", the first span ends at
        // 5+8+2=15, which includes the separator spaces.
        val endIndex8 = rsi6Description.length + 8 + "  ".length // rsi6Description + "RSI(6): ".length + "  ".length
        // "RSI(12): " is 9 characters, which is why this uses 9 rather than 8.
        val endIndex6 = endIndex8 + rsi12Description.length + 9 + "  ".length // rsi12Description + "RSI(12): ".length + "  ".length
        // The last span runs to the end of the text.
        val endIndex5 = length // rsi24Description + "RSI(24): ".length
        setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma5_line)), 0, endIndex8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma10_line)), endIndex8, endIndex6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    Utils.getContext(),
                    R.color.chart_ma30_line
                )
            ), endIndex6, endIndex5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    }
}
