/*
 * Fills a chart marker with the date and the two-decimal percentage of the highlighted entry, and
 * places it centered above the touched point. Entry x values are offsets. setInitTime supplies the
 * base added to them before formatting, and that base defaults to 0.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.socket.util.toMillisecond

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

import java.text.SimpleDateFormat

import rwp.tradeplan.R

class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private var INIT_TIME: Long = 0

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val simpleDateFormat = SimpleDateFormat("MM-dd")
        // Candle entries show their high and other entries show their y value. The else branch
        // requires a non-null entry.
        if (e is CandleEntry) {
            val x = e.x.toLong() + INIT_TIME
            findViewById<TextView>(R.id.tv_date).text = simpleDateFormat.format(x.toMillisecond()) + "合约收益率"
            findViewById<TextView>(R.id.tv_profit_rate).text = "${Utils.formatNumber(e.high, 2, true)}%"
            LogUtils.d("profitLine x = $x")
        } else {
            val x = e!!.x.toLong() + INIT_TIME
            findViewById<TextView>(R.id.tv_date).text = simpleDateFormat.format(x.toMillisecond()) + "合约收益率"
            findViewById<TextView>(R.id.tv_profit_rate).text = "${Utils.formatNumber(e.y, 2, true)}%"
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centers the marker horizontally and lifts it 15 pixels more than its own height. For
        // example, a 120 by 60 marker gets offset (-60, -75).
        return MPPointF((-(width / 2)).toFloat(), (-height - 15).toFloat())
    }


    fun setInitTime(iniT_TIME: Long) {
        this.INIT_TIME = iniT_TIME
    }
}
