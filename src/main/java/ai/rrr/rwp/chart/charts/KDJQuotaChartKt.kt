/*
 * Computes the KDJ indicator over a list of bars and formats one bar's values as coloured legend
 * text. mountKdj walks the bars once, carrying K and D forward from 50, and stores a KDJ in each
 * bar's data map under DATA_KEY_KDJ_ENTRY. getHighAndLowByK supplies each window's extremes.
 */
@file:JvmName("KDJQuotaChartKt")

package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.util.toBigDecimalFormatString

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.blankj.utilcode.util.Utils

const val DATA_KEY_KDJ_ENTRY = "DATA_KEY_KDJ_ENTRY"

fun List<KLine>.mountKdj(): List<KLine> {
    /**
     * 周期
     */
    val factor = 9
    // 平滑因子
    val factor1 = 3
    val factor2 = 3
    //转换成浮点类型
    var k = 50f
    var d = 50f
    var rsv = 0f
    // An empty list fails here; bar 0 uses its own high and low.
    var high = get(0).high.toFloat()
    var low = get(0).low.toFloat()


    this.forEachIndexed { i, kLine ->
        if (i > 0) {
            // The window is the last factor bars ending at i, clipped at 0; e.g. i=3 scans 0..3,
            // i=20 scans 12..20.
            val wrs = getHighAndLowByK(i - factor + 1, i, this)
            high = wrs[0]
            low = wrs[1]
        }
        val closePrice = kLine.close.toFloat()

        // A flat window gives RSV 0 instead of dividing by zero.
        rsv = if (high == low) 0f else (closePrice - low) / (high - low) * 100

        // K and D keep 2/3 of their previous value plus 1/3 of the new input; e.g. from 50 with
        // RSV 80, K=60, D=53.33 and J=3*60-2*53.33=73.33.
        k = ((factor1 - 1f) * k / factor1) + (rsv / factor1)

        d = ((factor2 - 1f) * d / factor2) + (k / factor2)

        var j = 3 * k - 2 * d

        // Only J is clamped to 0..100.
        if (j < 0)
            j = 0f
        if (j > 100)
            j = 100f
        kLine.data[DATA_KEY_KDJ_ENTRY] = KDJ(k, d, j)
    }


    return this
}

private fun getHighAndLowByK(a: Int, b: Int, lines: List<KLine>): ArrayList<Float> {
    // Shadowing a clamps negative starts to the first bar; b must be a valid index.
    val a = if (a < 0) 0 else a
    var high = lines[a].high.toFloat()
    var low = lines[a].low.toFloat()
    val wrs = arrayListOf<Float>()
    for (index in a..b) {
        val line = lines[index]
        high = if (high > line.high.toFloat()) high else line.high.toFloat()
        low = if (low < line.low.toFloat()) low else line.low.toFloat()
    }
    wrs.add(high)
    wrs.add(low)

    return wrs
}


fun KDJ.toDesc(): SpannableStringBuilder {
    val k = k.toBigDecimalFormatString("0.0000")
    val d = d.toBigDecimalFormatString("0.0000")
    val j = j.toBigDecimalFormatString("0.0000")
    val desc = "KDJ(9,3,3)  K: $k  D: $d  J: $j"
    val spanStart0 = 0
    // 12 is the length of "KDJ(9,3,3)  ", so grey covers the title; each later span starts after
    // "K: " or "D: " (3 chars), the value and two spaces, landing on the next letter.
    val spanStart1 = 12
    val spanStart2 = spanStart1 + k.length + 3 + "  ".length
    val spanStart3 = spanStart2 + d.length + 3 + "  ".length
    val end = desc.length
    val colorText = SpannableStringBuilder(desc).apply {
        val greyDark = ContextCompat.getColor(Utils.getContext(), R.color.grayDark)
        val color1 = ContextCompat.getColor(Utils.getContext(), R.color.chart_ma5_line)
        val color2 = ContextCompat.getColor(Utils.getContext(), R.color.chart_ma10_line)
        val color3 = ContextCompat.getColor(Utils.getContext(), R.color.chart_ma30_line)
        setSpan(ForegroundColorSpan(greyDark), spanStart0, spanStart1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(ForegroundColorSpan(color1), spanStart1, spanStart2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(ForegroundColorSpan(color2), spanStart2, spanStart3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(ForegroundColorSpan(color3), spanStart3, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    }
    return colorText
}
