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

/**
 * RSI(6), RSI(12) and RSI(24) lines
 */
class RSIQuotaChart(context: Context) : QuotaChart(context) {
    /**
     * the klines currently drawn by this chart
     */
    val klines: ArrayList<KLine> = arrayListOf()

    /**
     * The quote is ignored and RSI is left unchanged.
     */
    override fun updateLatestQuote(quote: Quote): Boolean {
        return true
    }

    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        // Older lines come first, so they go ahead of the lines already drawn, and RSI is
        // recalculated over the whole joined list because every window depends on the lines before
        // it.
        setNewData(ArrayList(lines).apply { addAll(klines) })
        return true
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        // it hope calculate all you set
        lines.mountRsi()
        // 1. add rsi material to container which used to display
        klines.replace(lines)
        val rsi6Entities = arrayListOf<Entry>()
        val rsi12Entities = arrayListOf<Entry>()
        val rsi24Entities = arrayListOf<Entry>()
        var rsi6HasValue = false
        var rsi12HasValue = false
        var rsi24HasValue = false
        // 2. converter material to container which used to draw
        klines.forEachIndexed { i, kLine ->
            val time = kLine.tradeTime
            val rsi = kLine.data[DATA_KEY_RSI_ENTRY] as RSI
            val extra = rsi.toDesc()

            // Leading zeros are the warm-up slots calcRsi fills before a full window exists.
            // Skipping them makes each line start at its first real value. Once a line has
            // started, later zeros are still drawn.
            if (rsi.rsi6 != 0F) {
                rsi6HasValue = true
            }
            if (rsi6HasValue) {
                // The x value is the kline's index, so all three lines and the highlight stay
                // aligned with positions in klines.
                rsi6Entities.add(Entry(i.toFloat(), rsi.rsi6, EntryAddition(time, desc = extra)))
            }
            if (rsi.rsi12 != 0F) {
                rsi12HasValue = true
            }
            if (rsi12HasValue) {
                rsi12Entities.add(Entry(i.toFloat(), rsi.rsi12, EntryAddition(time, desc = extra)))
            }

            if (rsi.rsi24 != 0F) {
                rsi24HasValue = true
            }
            if (rsi24HasValue) {
                rsi24Entities.add(Entry(i.toFloat(), rsi.rsi24, EntryAddition(time, desc = extra)))
            }
        }
        // 3. set data to this chart
        // already has some data, so we just need to update rsi data
        if (this.data != null && this.data.dataSetCount > 0) {
            val lineData = this.lineData
            // Labels are matched ignoring case. This only works after the else branch below has
            // created the data sets with these labels.
            val rsi6Ds = lineData.getDataSetByLabel(DATA_SET_LABEL_RSI6, true) as LineDataSet
            val rsi12Ds = lineData.getDataSetByLabel(DATA_SET_LABEL_RSI12, true) as LineDataSet
            val rsi24Ds = lineData.getDataSetByLabel(DATA_SET_LABEL_RSI24, true) as LineDataSet
            rsi6Ds.values = rsi6Entities
            rsi12Ds.values = rsi12Entities
            rsi24Ds.values = rsi24Entities

            (this.data).notifyDataChanged()
            this.notifyDataSetChanged()
        } else {
            // first draw, so we need create all data
            val lineDataSet = arrayListOf<ILineDataSet>()

            lineDataSet.add(createLineDataSet(rsi6Entities, DATA_SET_LABEL_RSI6, ContextCompat.getColor(context, R.color.chart_ma5_line)))
            lineDataSet.add(createLineDataSet(rsi12Entities, DATA_SET_LABEL_RSI12,
                ContextCompat.getColor(context, R.color.chart_ma10_line)).apply {
                this.isHighlightEnabled = true
            })
            lineDataSet.add(createLineDataSet(rsi24Entities, DATA_SET_LABEL_RSI24, ContextCompat.getColor(context, R.color.chart_ma30_line)))

            val lineData = com.github.mikephil.charting.data.LineData(lineDataSet)

            this.data = CombinedData().apply {
                setData(lineData)
            }

            (this.data).notifyDataChanged()
            this.notifyDataSetChanged()
        }
    }

    override fun createLineDataSet(lineEntries: ArrayList<Entry>, label: String, color: Int): LineDataSet {
        return super.createLineDataSet(lineEntries, label, color).apply {
            // Cubic Bezier smoothing applies only to this chart's lines.
            this.mode = LineDataSet.Mode.CUBIC_BEZIER
        }
    }

    /**
     * @param lines new KLine entries
     */
    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        // the last held KLine has the same time as the first new one, so remove it
        val lastKLineTimestamp = klines.lastOrNull()?.tradeTime
        // A matching time means the newest kline is an update of the last one held, so the stale
        // copy is dropped instead of being duplicated.
        if (lastKLineTimestamp != null && lastKLineTimestamp == lines.firstOrNull()?.tradeTime) {
            klines.removeAt(klines.size - 1)
        }

        // firstly, join data to material
        val needDrawKlines = ArrayList(klines).also {
            it.addAll(lines)
        }
        // then, recalculate rsi's data and create all data
        setNewData(needDrawKlines)
        if (moveToRight) {
            // Scrolling happens only after the new data is set, so the new last point exists.
            movePointToRight()
        }
        return true
    }

    companion object {
        const val DATA_SET_LABEL_RSI6 = "rsi6"
        const val DATA_SET_LABEL_RSI12 = "rsi12"
        const val DATA_SET_LABEL_RSI24 = "rsi24"
    }
}
