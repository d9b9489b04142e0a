/*
 * Turns an x-axis value into a label by treating it as an index into the entries of the chart's
 * first data set. The label is that entry's time as HH:mm, or as yy/MM/dd when isSameDate says the
 * next entry falls on another date. An index outside the entries, or a chart with no data sets,
 * gives an empty label.
 */
package ai.rrr.rwp.chart.formatter

import ai.rrr.rwp.chart.utils.isSameDate
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.socket.util.toMillisecond

import android.annotation.SuppressLint

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter

import java.text.SimpleDateFormat

class TimeAxisValueFormatter(private val chartView: BarLineChartBase<*>) : IAxisValueFormatter {

    companion object {
        @SuppressLint("SimpleDateFormat")
        val DATA_FORMAT = SimpleDateFormat("HH:mm")

        @SuppressLint("SimpleDateFormat")
        val DATA_FORMAT2 = SimpleDateFormat("yy/MM/dd")
    }

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // toInt truncates toward zero, so 3.9 reads entry 3 and -0.5 reads entry 0.
        val index = value.toInt()
        val data = chartView.data as BarLineScatterCandleBubbleData<*>
        // The bounds are checked against data set 0 before the cast to DataSet, so an empty chart
        // returns early and never reaches getEntryForIndex.
        if (index < 0 || data.dataSetCount == 0 ||
            index >= data.getDataSetByIndex(0).entryCount
        ) {
            return ""
        }
        val dataSet = (chartView.data as BarLineScatterCandleBubbleData<*>).getDataSetByIndex(0) as DataSet<*>
        val entry = dataSet.getEntryForIndex(index)
        val x = entry.time
        // The last entry has no successor, so it always shows its time.
        if (index < dataSet.entryCount - 1) {
            val nextEntry = dataSet.getEntryForIndex(index + 1)
            val nextX = nextEntry.time
            // show the date instead of the time where the day changes
            if (!isSameDate(x.toMillisecond(), nextX.toMillisecond())) {
                // For an entry at 23:30 whose next entry is at 00:30 on the following day, the
                // label is the 23:30 entry's date, not 23:30.
                return DATA_FORMAT2.format(x.toMillisecond())
            }
        }
        return DATA_FORMAT.format(x.toMillisecond())
    }
}
