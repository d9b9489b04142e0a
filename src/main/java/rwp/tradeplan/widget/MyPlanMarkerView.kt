/*
 * Fills a chart marker with the date and the amount of the highlighted entry, and places it
 * centered above the touched point. Entry x values are offsets added to the base from setInitTime,
 * which defaults to 0, before toMillisecond and MM-dd formatting.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

import java.text.SimpleDateFormat

import rwp.tradeplan.R

class MyPlanMarkerView (context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private var INIT_TIME: Long = 0

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val simpleDateFormat = SimpleDateFormat("MM-dd")
        if (e is CandleEntry) {
            val x = e.x.toLong() + INIT_TIME
            findViewById<TextView>(R.id.tv_date).text = simpleDateFormat.format(x.toMillisecond()) + "提成"
            // The value is turned into a string, passed through angle2yuan with 2, then printed
            // with toPlainString. Candles use their high and other entries use their y.
            findViewById<TextView>(R.id.tv_profit_rate).text = (angle2yuan(e.high.toString(), 2).toPlainString())
            LogUtils.d("profitLine x = $x")
        } else {
            val x = e!!.x.toLong() + INIT_TIME
            findViewById<TextView>(R.id.tv_date).text = simpleDateFormat.format(x.toMillisecond()) + "提成"
            findViewById<TextView>(R.id.tv_profit_rate).text = (angle2yuan(e.y.toString(), 2).toPlainString())
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Placement matches the percentage marker: half the width to the left and 15 pixels more
        // than the height upward.
        return MPPointF((-(width / 2)).toFloat(), (-height - 15).toFloat())
    }


    fun setInitTime(iniT_TIME: Long) {
        this.INIT_TIME = iniT_TIME
    }
}
