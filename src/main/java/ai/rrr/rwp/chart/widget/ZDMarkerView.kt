/*
 * A chart marker that ignores the highlighted entry's own values and instead shows the time,
 * direction and price of the IndexSignal assigned to it. On each highlight, refreshContent reads
 * that signal, picks the texts and a red or green background, and getOffset places the marker
 * centred above the touched point.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.IndexSignal
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

import java.text.SimpleDateFormat

class ZDMarkerView(context: Context) : MarkerView(context, R.layout.chart_zd_marker_view) {

    /**
     * These are nullable because findViewById returns null when the inflated layout lacks the id.
     */
    private val ll_root: View? = findViewById(R.id.ll_root)
    private val tv_time: TextView? = findViewById(R.id.tv_time)
    private val tv_signal: TextView? = findViewById(R.id.tv_signal)
    private val tv_price: TextView? = findViewById(R.id.tv_price)

    /**
     * Must be set before the marker is refreshed. While it is null, refreshContent returns early
     * and the previous texts stay shown.
     */
    var indexSignal: IndexSignal? = null

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        super.refreshContent(e, highlight)
        if (indexSignal == null) return  //没有信号不显示
        tv_time?.text = "${resources.getString(R.string.time)}  ${DATE_FORMAT.format(indexSignal?.time?.toMillisecond())}"
        // Only signaltype -1 counts as up; every other value takes the down branch. The up
        // background is red when ColorService reports profit as red, and green otherwise.
        if (indexSignal != null && indexSignal?.signaltype == -1) {
            tv_signal?.text = resources.getString(R.string.chart_zd_desc_up)
            if (ColorService.isProfitRedGreenLoss()) {
                ll_root?.setBackgroundResource(R.drawable.chart_zd_bg_red)
            } else {
                ll_root?.setBackgroundResource(R.drawable.chart_zd_bg_green)
            }
        } else {
            tv_signal?.text = resources.getString(R.string.chart_zd_desc_down)
            if (ColorService.isProfitRedGreenLoss()) {
                ll_root?.setBackgroundResource(R.drawable.chart_zd_bg_green)
            } else {
                ll_root?.setBackgroundResource(R.drawable.chart_zd_bg_red)
            }
        }
        var price = indexSignal?.price?.toYuan(2)?.toPlainString()

        // Prices under 1000 are formatted again with toYuan(4). For example, 850 gets four digits
        // while 1200 keeps two.
        if (indexSignal!!.price < 1000) {
            price = indexSignal?.price?.toYuan(4)?.toPlainString()
        }

        tv_price?.text = "${resources.getString(R.string.chart_pt)}  $price"
    }

    /**
     * Shifts the marker left by half its width and up by its full height, so its bottom centre
     * sits on the point.
     */
    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

    companion object {
        /**
         * One formatter is shared by every instance.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM-dd HH:mm")
    }
}
