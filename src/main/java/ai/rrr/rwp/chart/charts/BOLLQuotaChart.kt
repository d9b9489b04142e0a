/*
 * Draws Bollinger Bands as three line series on a combined chart from a list of KLine bars. Every
 * load path ends in setNewData: mountBoll stores a BOLL value in each bar's data map, the bars
 * replace klines, and one Entry per band is built for each bar whose three values are all
 * non-zero. Each entry carries an EntryAddition holding the bar time and the toDesc legend text.
 * Quote updates are ignored.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.EntryAddition
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.chart.utils.replace
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.toYuan
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.blankj.utilcode.util.Utils
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import kotlin.math.sqrt

class BOLLQuotaChart(context: Context) : QuotaChart(context) {

    companion object {
        const val DATA_SET_LABEL_UP = "up"
        const val DATA_SET_LABEL_MB = "mb"
        const val DATA_SET_LABEL_DN = "dn"
    }

    /**
     * Bars currently charted, oldest first. Entry x values are indexes into this list, so any bars
     * joined onto it shift or extend those indexes.
     */
    val klines = ArrayList<KLine>()

    override fun updateLatestQuote(quote: Quote): Boolean {
        // 不处理行情更新
        return true
    }

    /**
     * Older bars go in front of the held ones and everything is recomputed, so existing points
     * move right by lines.size on the x axis.
     */
    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        setNewData(ArrayList<KLine>().also {
            it.addAll(lines)
            it.addAll(klines)
        })
        return true
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        // BOLL has to be mounted before these bars replace klines, because the loop below casts
        // each bar's stored entry to BOLL.
        lines.mountBoll()
        klines.replace(lines)

        val upEntity = ArrayList<Entry>()
        val mbEntity = ArrayList<Entry>()
        val dnEntity = ArrayList<Entry>()
        klines.forEachIndexed { index, kLine ->
            val time = kLine.tradeTime
            val boll = kLine.data["DATA_KEY_BOLL_ENTRY"] as BOLL
            val linesCnt = boll.toDesc()
            // Bars with any zero value get no entry, including the first 19 that mountBoll zeroes.
            // x stays the list index, so these gaps don't shift later points.
            if (boll.up != 0F && boll.mb != 0F && boll.dn != 0F) {
                upEntity.add(
                    Entry(
                        index.toFloat(),
                        boll.up,
                        EntryAddition(
                            time,
                            desc = linesCnt
                        )
                    )
                )
                mbEntity.add(
                    Entry(
                        index.toFloat(),
                        boll.mb,
                        EntryAddition(
                            time,
                            desc = linesCnt
                        )
                    )
                )
                dnEntity.add(
                    Entry(
                        index.toFloat(),
                        boll.dn,
                        EntryAddition(
                            time,
                            desc = linesCnt
                        )
                    )
                )

            }
        }

        val ld = data
        // When data sets already exist, their values are swapped in place, looked up by label
        // ignoring case. Otherwise three new sets are built and wrapped in a CombinedData.
        if (ld != null && ld.dataSetCount > 0) {
            val dataSetUp = lineData.getDataSetByLabel(DATA_SET_LABEL_UP, true) as LineDataSet
            val dataSetMb = lineData.getDataSetByLabel(DATA_SET_LABEL_MB, true) as LineDataSet
            val dataSetDn = lineData.getDataSetByLabel(DATA_SET_LABEL_DN, true) as LineDataSet

            dataSetUp.values = upEntity
            dataSetMb.values = mbEntity
            dataSetDn.values = dnEntity

            data.notifyDataChanged()
            notifyDataSetChanged()
        } else {
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(
                createLineDataSet(
                    upEntity,
                    DATA_SET_LABEL_UP,
                    ContextCompat.getColor(context, R.color.chart_ma5_line)
                )
            )
            dataSets.add(
                createLineDataSet(
                    mbEntity,
                    DATA_SET_LABEL_MB,
                    ContextCompat.getColor(context, R.color.chart_ma10_line)
                ).also {
                    // The mid band is explicitly made highlightable.
                    it.isHighlightEnabled = true
                }
            )
            dataSets.add(
                createLineDataSet(
                    dnEntity,
                    DATA_SET_LABEL_DN,
                    ContextCompat.getColor(context, R.color.chart_ma30_line)
                )
            )

            val lineData = LineData(dataSets)
            val combinedData = CombinedData()
            combinedData.setData(lineData)
            data = combinedData

            data.notifyDataChanged()
            notifyDataSetChanged()
        }
    }

    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        // The last held line's time is compared with the first incoming line.
        val lastDataSetTimestamp = klines.lastOrNull()?.tradeTime

        // 替换最后一根k线
        val lastKLineTimestamp = lines.firstOrNull()?.tradeTime
        // A first incoming bar with the same tradeTime as the last held bar counts as an update of
        // that bar. The held bar is dropped so the new one takes its slot instead of appearing
        // twice.
        if (lastKLineTimestamp != null && lastDataSetTimestamp == lastKLineTimestamp) {
            // A match implies klines holds at least one line.
            klines.removeAt(klines.size - 1)
        }
        // The whole history is recomputed, since each BOLL value depends on the closes before it.
        setNewData(ArrayList<KLine>().also {
            it.addAll(klines)
            it.addAll(lines)
        })
        if (moveToRight) {
            movePointToRight()
        }
        return true
    }

}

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
    kLineData.forEach {
        // n is 19, so each window spans the current bar and the 19 before it, 20 closes in all.
        val n = QUOTA_PARAMS_BOLL - 1
        var index = 0
        kLineData.forEach {
            // Example: with every close at 10, the sum is 200, ma is 10, md is 0, mb is (200 - 10)
            // / 19 = 10, and up and dn both equal 10.
            val closeValues = getSumClose(index - n, index, kLineData)
            val ma = closeValues / (n + 1)

            val md = sqrt(getSum(index - n, index, ma, kLineData) / (n + 1))
            // mb averages the 19 closes before the current bar and leaves the current close out,
            // while md is measured around ma, which includes it.
            var mb = (closeValues - it.close.toFloat()) / n
            var up = mb + 2 * md
            var dn = mb - 2 * md
            // For indexes 0 to 18 the clamped window holds fewer than 20 bars, so all three values
            // become 0, which setNewData plots as no point.
            if (index < n) {
                mb = QUOTA_PARAMS_DEFAULT
                up = QUOTA_PARAMS_DEFAULT
                dn = QUOTA_PARAMS_DEFAULT
            }
            // The value is written into the bar's own map, so the passed list is changed in place
            // and then returned.
            it.data.put(DATA_KEY_BOLL_ENTRY, BOLL(up, mb, dn))
            index++
        }
    }
    return kLineData
}

/**
 * Builds the legend text "BOLL: mb  UB: up  LB: dn". toYuan is called with 4 for values under 1000
 * and with 2 otherwise, and each part gets its own color span.
 */
fun BOLL.toDesc(): SpannableStringBuilder {
    var upString = up.toYuan(2).toPlainString()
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
    // Each span ends after its value and the two spaces that follow it. For example, an mbString
    // of 12.3456 gives mbEndIndex 6 + 7 + 2 = 15.
    val mbEndIndex = mbStartIndex + "BOLL: ".length + mbString.length + "  ".length
    val upEndIndex = mbEndIndex + "UB: ".length + upString.length + "  ".length
    val dnEndIndex = ssb.length

    ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma5_line)), mbStartIndex, mbEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma10_line)), mbEndIndex, upEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(Utils.getContext(), R.color.chart_ma30_line)), upEndIndex, dnEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    return ssb
}

/**
 * Sums squared deviations of close from ma over indexes a to b inclusive, clamping a negative a to
 * 0. b must be a valid index.
 */
fun getSum(a: Int, b: Int, ma: Float, lines: List<KLine>): Float {
    var sum = 0f
    val rangLeft = if (a < 0) 0 else a
    val rangRight = b
    for (index in rangLeft..rangRight) {
        sum += ((lines[index].close - ma) * (lines[index].close - ma)).toFloat()
    }
    return sum
}

/**
 * Sums closes over indexes a to b inclusive, clamping a negative a to 0. For example, a = -19 and
 * b = 0 sums bar 0 only.
 */
fun getSumClose(a: Int, b: Int, lines: List<KLine>): Float {
    var sum = 0f
    val rangLeft = if (a < 0) 0 else a
    val rangRight = b
    for (index in rangLeft..rangRight) {
        sum += lines[index].close.toFloat()
    }
    return sum
}
