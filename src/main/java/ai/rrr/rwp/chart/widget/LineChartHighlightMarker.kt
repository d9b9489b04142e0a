/*
 * Inflates a marker layout into this LinearLayout and, on each setHighlight call, fills its time
 * and price labels from the highlighted Entry. The layout must contain chart_tv_time and
 * chart_tv_price; they are looked up lazily on first use, which comes after the init block has
 * inflated them.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.utils.isSameYear
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ViewConstructor")
open class LineChartHighlightMarker(
    context: Context,
    @LayoutRes layoutId: Int = R.layout.chart_view_line_chart_highlight_marker
) : LinearLayout(context) {

    init {
        View.inflate(context, layoutId, this)
    }

    private val chart_tv_time by lazy { findViewById<TextView>(R.id.chart_tv_time) }
    private val chart_tv_price by lazy { findViewById<TextView>(R.id.chart_tv_price) }

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm")

    @SuppressLint("SimpleDateFormat")
    private val dateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm")

    fun setHighlight(e: Entry?, h: Highlight?) {
        val time1 = System.currentTimeMillis()
        val time2 = if (e != null) e.time.toMillisecond() else 0L
        // The year is left out when the entry falls in the current year. A null entry is treated
        // as time 0, the epoch, and formatted the same way.
        val format = if (isSameYear(time1, time2)) dateFormat else dateFormat2
        chart_tv_time.text = format.format(Date(if (e != null) e.time.toMillisecond() else 0L))
        val text = if (e != null) e.y.toYuan(2)?.toPlainString() else null
        chart_tv_price.text = text

        // Small values get more digits. For y = 500 the text is set again with toYuan(4), while y
        // = 1500 keeps the toYuan(2) text set above.
        if (e != null && e.y < 1000) {
            chart_tv_price.text = e.y.toYuan(4)?.toPlainString()
        }
    }
}
