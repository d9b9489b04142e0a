package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.util.toYuan

import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.blankj.utilcode.util.Utils

import kotlin.math.sqrt

/*
 * The `BOLL` quota.
 * The default parameter is 20.
 */
const val QUOTA_PARAMS_BOLL = 20
/*
 * Value stored while fewer lines than a full period are available.
 */
const val QUOTA_PARAMS_DEFAULT = 0.0F

const val DATA_KEY_BOLL_ENTRY = "DATA_KEY_BOLL_ENTRY"

/*
 * Mount the `BOLL` quota.
 *
 * The `Bollinger Bands` are composed of three lines. <br/>
 * `ma = sum(CLOSE, n) / n` <br/>
 * `md = sqrt(sum(square(CLOSE - ma), n) / n)` <br/>
 * `mb = (sum(CLOSE, n) - CLOSE) / (n - 1)` <br/>
 * `up = mb + 2×md` <br/>
 * `dn = mb - 2×md`
 *
 * UB: `up`<br/>
 * MB: `mb`<br/>
 * LB: `dn` <br/>
 *
 * The first n - 1 lines get 0 for all three values.
 */
fun List<KLine>.mountBoll(): List<KLine> {
    val kLineData = this
    // The outer loop repeats the whole computation once per line, so every line is recomputed
    // list-size times with the same result.
    kLineData.forEach {
        val n = QUOTA_PARAMS_BOLL - 1
        var index = 0
        kLineData.forEach {
            // For index < n the start is clamped to 0, so the window holds only index + 1 closes
            // while still divided by n + 1.
            val closeValues = getSumClose(index - n, index, kLineData)
            val ma = closeValues / (n + 1)

            val md = sqrt(getSum(index - n, index, ma, kLineData) / (n + 1))
            // mb averages the n closes before the current one; with the default 20, mb is the sum
            // of 19 earlier closes divided by 19.
            var mb = (closeValues - it.close.toFloat()) / n
            var up = mb + 2 * md
            var dn = mb - 2 * md
            // Values for the first n lines are computed and then discarded, so only lines from
            // index 19 onward carry real bands.
            if (index < n) {
                mb = QUOTA_PARAMS_DEFAULT
                up = QUOTA_PARAMS_DEFAULT
                dn = QUOTA_PARAMS_DEFAULT
            }
            it.data.put(DATA_KEY_BOLL_ENTRY, BOLL(up, mb, dn))
            index++
        }
    }
    return kLineData
}

fun BOLL.toDesc(): SpannableStringBuilder {
    var upString = up.toYuan(2).toPlainString()
    // Values under 1000 get four decimal places and larger ones two, keeping small prices
    // readable.
    if (up < 1000)
        upString = up.toYuan(4).toPlainString()
    var mbString = mb.toYuan(2).toPlainString()
    if (mb < 1000)
        mbString = mb.toYuan(4).toPlainString()
    var dnString = dn.toYuan(2).toPlainString()
    if (dn < 1000)
        dnString = dn.toYuan(4).toPlainString()
    val content = String.format("BOLL: %s  UB: %s  LB: %s", mbString, upString, dnString)
    val ssb = SpannableStringBuilder(content)
    val mbStartIndex = 0
    // Span bounds are counted from the literal pieces of the format string, so changing the
    // separators or labels requires changing these lengths too.
    val mbEndIndex = mbStartIndex + "BOLL: ".length + mbString.length + "  ".length
    val upEndIndex = mbEndIndex + "UB: ".length + upString.length + "  ".length
    val dnEndIndex = ssb.length

    ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma5_line)), mbStartIndex, mbEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma10_line)), mbEndIndex, upEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma30_line)), upEndIndex, dnEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    return ssb
}

fun getSum(a: Int, b: Int, ma: Float, lines: List<KLine>): Float {
    var sum = 0f
    // A negative start is clamped to 0; the end is not clamped, so b must be a valid index.
    val rangLeft = if (a < 0) 0 else a
    val rangRight = b
    for (index in rangLeft..rangRight) {
        sum += ((lines[index].close - ma) * (lines[index].close - ma)).toFloat()
    }
    return sum
}

fun getSumClose(a: Int, b: Int, lines: List<KLine>): Float {
    var sum = 0f
    val rangLeft = if (a < 0) 0 else a
    val rangRight = b
    for (index in rangLeft..rangRight) {
        sum += lines[index].close.toFloat()
    }
    return sum
}
