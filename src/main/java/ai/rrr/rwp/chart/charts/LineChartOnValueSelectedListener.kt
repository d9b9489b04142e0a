/*
 * Abstract selection listener that adds a callback taking two entries and two highlights at once.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.listener.LogOnValueSelectedListener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

abstract class LineChartOnValueSelectedListener : LogOnValueSelectedListener() {

    abstract fun onCeyiceValueSelected(e: Entry?, h: Highlight?, e2: Entry?, h2: Highlight?)

}
