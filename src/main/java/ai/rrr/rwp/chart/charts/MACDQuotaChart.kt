/*
 * Draws the MACD indicator as a combined chart: one bar series for the MACD value and two lines
 * for DIF and DEA, with each entry's x set to its kline's index. Every data path ends in
 * setNewData. That includes a fresh set, older lines loaded in front and new lines appended.
 * setNewData recomputes the indicator over the whole series with mountMacd, keeps the series in
 * klines and rebuilds all entries. The first call creates the CombinedData. Later calls look up
 * the existing data sets by label and swap in the new entries.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.EntryAddition
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.chart.utils.replace
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote

import android.content.Context
import android.support.v4.content.ContextCompat

import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class MACDQuotaChart(context: Context): QuotaChart(context) {

    companion object {
        const val DATA_SET_LABEL_MACD = "macd"
        const val DATA_SET_LABEL_DIF = "dif"
        const val DATA_SET_LABEL_DEA = "dea"
    }

    /**
     * The full series currently charted; load-more and incremental updates build on it, so it must
     * already hold the shown lines.
     */
    val klines = ArrayList<KLine>()
    /**
     * Returns true without touching the chart.
     */
    override fun updateLatestQuote(quote: Quote) = true
    /**
     * Older lines go first and the stored ones after, keeping time order. The whole indicator is
     * then recomputed, because each MACD value depends on every earlier close.
     */
    override fun setLoadMoreData(lines: ArrayList<KLine>) = true.also {
        setNewData(arrayListOf<KLine>().also { new->
            new.addAll(lines)
            new.addAll(klines)
        })
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        // Computing before storing matters: mountMacd writes a MACD object into each line's data
        // map under DATA_KEY_MACD_ENTRY, which the loop below casts back.
        mountMacd(lines)
        klines.replace(lines)
        val macdEntities = ArrayList<BarEntry>()
        val difEntities = ArrayList<Entry>()
        val deaEntities = ArrayList<Entry>()
        // The x value is the list index, so prepending older lines shifts every existing point to
        // a higher x.
        klines.forEachIndexed { index, kLine ->
            val tradeTime = kLine.tradeTime
            // The cast depends on mountMacd having tagged every line.
            val macd = kLine.data[DATA_KEY_MACD_ENTRY] as MACD
            val desc = macd.toDesc()
            macdEntities.add(BarEntry(index.toFloat(), macd.macd, EntryAddition(tradeTime, desc = desc)))
            difEntities.add(Entry(index.toFloat(), macd.dif, EntryAddition(tradeTime, desc = desc)))
            deaEntities.add(Entry(index.toFloat(), macd.dea, EntryAddition(tradeTime, desc = desc)))
        }

        // Builds the data sets only on the first call; afterwards styling is kept and only the
        // entries change.
        if (data == null || data.dataSetCount <= 0) {
            val barDataSet = createBarDataSet(
                    macdEntities,
                    DATA_SET_LABEL_MACD
            )
            val barData = BarData(barDataSet)
            barData.setHighlightEnabled(true)

            val lineDataSets  = ArrayList<LineDataSet>()
            lineDataSets.add(createLineDataSet(
                    difEntities,
                    DATA_SET_LABEL_DIF,
                    ContextCompat.getColor(context, R.color.chart_ma5_line)))
            lineDataSets.add(
                    createLineDataSet(
                            deaEntities,
                            DATA_SET_LABEL_DEA,
                            ContextCompat.getColor(context, R.color.chart_ma10_line)))

            val lineData = LineData(lineDataSets)
            // Line and bar data share one CombinedData, so both draw on the same x positions.
            CombinedData().apply {
                setData( lineData )
                setData( barData )
            }.also {
                data = it
                it.notifyDataChanged()
                notifyDataSetChanged()
            }
        } else {
            (barData.getDataSetByLabel(DATA_SET_LABEL_MACD, true) as BarDataSet).also {

                // Lookups are by label and ignore case; the cast assumes the data sets built in
                // the branch above.
                it.values = macdEntities
            }
            (lineData.getDataSetByLabel(DATA_SET_LABEL_DIF, true) as LineDataSet).also {
                it.values = difEntities
            }
            (lineData.getDataSetByLabel(DATA_SET_LABEL_DEA, true) as LineDataSet).also {
                it.values = deaEntities
            }


            // Data is notified first so its bounds are recalculated before the chart redraws.
            data.notifyDataChanged()
            notifyDataSetChanged()
        }
    }

    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        // Takes the time of the last entry in the first data set to tell whether the incoming
        // batch reopens the current candle.
        val lastKLineTimestamp =
                (data.getDataSetByIndex(0) as DataSet<*>).values?.lastOrNull()?.time
        // If the first new line has that same trade time, the last stored kline is dropped so the
        // update replaces it. For example, with last time T and incoming [T, T+1], klines loses
        // one line and then gains two.
        if ( lastKLineTimestamp == lines.firstOrNull()?.tradeTime ) {
            klines.removeAt(klines.size - 1)
        }
        // Copies klines, appends the new lines and recomputes the whole series through setNewData.
        setNewData( ArrayList<KLine>().apply { addAll(klines) }!!.also { it.addAll(lines) } )
        if( moveToRight ) {
            movePointToRight()
        }
        return true
    }
}
