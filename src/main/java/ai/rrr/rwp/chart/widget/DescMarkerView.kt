/*
 * Chart marker that shows an entry's desc text in one text view, inflating its layout through
 * MarkerView.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.desc

import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

class DescMarkerView(context: Context) : MarkerView(context, R.layout.chart_desc_marker_view) {

    private var tv_desc: TextView? = findViewById(R.id.chart_tv_desc)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // For a null entry the text is cleared and the method returns early, so
        // super.refreshContent does not run.
        if (e == null) {
            tv_desc?.text = ""
            return
        } else {
            tv_desc?.text = e.desc
        }
        super.refreshContent(e, highlight)
    }
}
