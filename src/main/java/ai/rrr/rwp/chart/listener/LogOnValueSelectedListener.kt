/*
 * Logs chart selection events and nothing else, and can be subclassed to add handling.
 */
package ai.rrr.rwp.chart.listener

import android.util.Log

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

open class LogOnValueSelectedListener: OnChartValueSelectedListener {

    companion object {
        val TAG: String = LogOnValueSelectedListener::class.java.simpleName
    }

    override fun onNothingSelected() {
        Log.i(TAG, "onNothingSelected")
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // Logs the highlight's pixel position, which prints null when no highlight is passed.
        Log.i(TAG, "Entry selected: x: ${h?.xPx}, y: ${h?.yPx}")
    }
}
