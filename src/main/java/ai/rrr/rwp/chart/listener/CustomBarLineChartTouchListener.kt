/*
 * Extends the chart touch listener with long-press highlighting and a tap marker for K-line
 * charts. A long press sets a flag that endAction uses to clear the highlight at the end of the
 * gesture. A single tap, or showMarker, installs a lazily created ZDMarkerView filled with a
 * candle entry's index signal. On other chart types, or without a signal, the marker is removed.
 */
package ai.rrr.rwp.chart.listener

import ai.rrr.rwp.chart.charts.KLineChart
import ai.rrr.rwp.chart.utils.indexSignal
import ai.rrr.rwp.chart.widget.ZDMarkerView
import ai.rrr.rwp.socket.model.IndexSignal

import android.graphics.Matrix
import android.view.MotionEvent

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.highlight.Highlight

open class CustomBarLineChartTouchListener(val chart: BarLineChartBase<*>, touchMatrix: Matrix, dragTriggerDistance: Float): OpenBarLineChartTouchListener(chart, touchMatrix, dragTriggerDistance) {

    /**
     * Set by onLongPress and reset in endAction. It lets endAction clear only highlights that a
     * long press made.
     */
    var longPressed = false

    /**
     * Created on first use and then reused for every marker shown, so its indexSignal and content
     * are overwritten each time.
     */
    val zdMarkerView : ZDMarkerView by lazy {
        ZDMarkerView(context = chart.context)
        .apply {
            chartView = chart
        }
    }

    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)
        longPressed = true
        // The marker is removed, so a long press shows only the highlight.
        chart.marker = null
        chart.highlightValue(chart.getHighlightByTouchPoint(e.x, e.y), true)
    }

    override fun endAction(me: MotionEvent?) {
        super.endAction(me)
        if (longPressed) {
            chart.highlightValue(null, true)
        }
        longPressed = false
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // A touch on no entry, or on an entry that is not a CandleEntry, gives null, and the
        // marker is then removed.
        val ce = chart.getEntryByTouchPoint(e.x, e.y) as? CandleEntry

        val indexSignal = ce?.run {
            this.indexSignal
        }

        // 注意只有K线才要这个功能
        if(indexSignal == null ||  chart !is KLineChart) {
            chart.marker = null
        } else {
            zdMarkerView.indexSignal = indexSignal
            zdMarkerView.refreshContent(ce, null)
            mChart.marker = zdMarkerView
            zdMarkerView.chartView = mChart

            mChart.invalidate()
            mChart.invalidate()

        }
        return super.onSingleTapUp(e)
    }

    fun showMarker(entry: CandleEntry, indexSignal: IndexSignal) {
        if(chart !is KLineChart) return

        this.zdMarkerView.indexSignal = indexSignal
        this.zdMarkerView.refreshContent(entry, null)
        mChart.marker = this.zdMarkerView
        this.zdMarkerView.chartView = mChart

        mChart.invalidate()
        mChart.invalidate()

        // Targets data set 0 and sets dataIndex to 1, which selects the entry at that x and y in
        // the second data object.
        val highlight = Highlight(entry.x, entry.y, 0)
        highlight.dataIndex = 1
        chart.highlightValue(highlight, true)
    }
}
