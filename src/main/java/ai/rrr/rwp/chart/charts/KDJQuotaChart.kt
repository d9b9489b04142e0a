/*
 * Draws the K, D and J lines of the KDJ indicator as a sub-chart under the candles. Both load-more
 * and increment rebuild the full bar list and pass it to setNewData. setNewData recomputes KDJ
 * from the first bar with mountKdj, then either swaps values into the three existing line sets or
 * creates them on first use. Because K and D carry forward from bar to bar, adding older bars
 * changes every value after them.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.EntryAddition
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.chart.utils.replace
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote

import android.content.Context
import android.support.v4.content.ContextCompat

import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class KDJQuotaChart(context: Context) : QuotaChart(context) {

    companion object {
        const val DATA_SET_LABEL_K = "k"
        const val DATA_SET_LABEL_D = "d"
        const val DATA_SET_LABEL_J = "j"
    }

    /**
     * Bars currently plotted, oldest first; a bar's index is its entries' x value, and
     * setIncrementData reads the last one.
     */
    val klines = ArrayList<KLine>()

    override fun updateLatestQuote(quote: Quote): Boolean {
        return true
    }

    /**
     * Older bars go in front of the stored ones, so every existing bar's x index shifts by
     * lines.size.
     */
    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        val xVals = ArrayList<KLine>(lines)
        xVals.addAll(this@KDJQuotaChart.klines)
        setNewData(xVals)
        return true
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        // Writes a KDJ into each bar's data map; the list must hold at least one bar, since
        // mountKdj reads get(0).
        lines.mountKdj()
        klines.replace(lines)
        val quotaKList = arrayListOf<Entry>()
        val quotaDList = arrayListOf<Entry>()
        val quotaJList = arrayListOf<Entry>()
        klines.forEachIndexed { index, kLine ->
            val kdjEntry = kLine.data[DATA_KEY_KDJ_ENTRY] as KDJ
            val desc = kdjEntry.toDesc()
            val (k, d, j) = kdjEntry


            // A zero in a line skips the bar for that line only; x stays the bar index, so the
            // sets stay aligned.
            if (k != 0f) {
                quotaKList.add(Entry(index.toFloat(), k, EntryAddition(kLine.tradeTime, desc = desc)))
            }
            if (d != 0f) {
                quotaDList.add(Entry(index.toFloat(), d, EntryAddition(kLine.tradeTime, desc = desc)))
            }
            if (j != 0f) {
                quotaJList.add(Entry(index.toFloat(), j, EntryAddition(kLine.tradeTime, desc = desc)))
            }
        }
        // Reuse path: the three sets are found by label, ignoring case, and only their values are
        // replaced, so their styling stays as created.
        if (data != null && data.dataSetCount > 0) {
            val kLineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_K, true) as LineDataSet
            val dLineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_D, true) as LineDataSet
            val jLineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_J, true) as LineDataSet
            kLineDataSet.values = quotaKList
            dLineDataSet.values = quotaDList
            jLineDataSet.values = quotaJList
            data.notifyDataChanged()
            notifyDataSetChanged()
        } else {
            val lineDatas = arrayListOf<ILineDataSet>().apply {
                // Only the K set is made highlightable.
                add(createLineDataSet(quotaKList, DATA_SET_LABEL_K, color = ContextCompat.getColor(context, R.color.chart_ma5_line)).apply { isHighlightEnabled = true })
                add(createLineDataSet(quotaDList, DATA_SET_LABEL_D, color = ContextCompat.getColor(context, R.color.chart_ma10_line)))
                add(createLineDataSet(quotaJList, DATA_SET_LABEL_J, color = ContextCompat.getColor(context, R.color.chart_ma30_line)))
            }
            val combinedData = CombinedData()
            combinedData.setData(com.github.mikephil.charting.data.LineData(lineDatas))
            data = combinedData
            data.notifyDataChanged()
            notifyDataSetChanged()
        }
    }

    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        // The last bar in klines marks the newest bar, plotted or not.
        val lastKLineTimestamp = klines.lastOrNull()?.tradeTime
        val firstNewLine = lines.firstOrNull()
        // A first new bar with the same tradeTime as the stored last bar is an update of that bar,
        // so the stored one is dropped rather than duplicated; e.g. stored times 1,2,3 and new 3,4
        // give 1,2,3,4.
        if (lastKLineTimestamp == firstNewLine?.tradeTime) {
            klines.removeAt(klines.size - 1)
        }
        val newLines = ArrayList<KLine>(klines)
        newLines.addAll(lines)
        setNewData(newLines)
        if (moveToRight) {
            movePointToRight()
        }
        return true
    }


}
