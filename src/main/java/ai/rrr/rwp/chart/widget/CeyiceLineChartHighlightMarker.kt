/*
 * Builds a marker view that shows the range between two highlighted chart entries. The constructor
 * inflates the given layout into this view, and the lazy TextView properties find their children
 * on first access. setHighlight orders the touched entry and the other highlighted entry by x into
 * a left and a right entry, and by y into a high and a low entry. It then writes the time range
 * and the open, close, high and low values into the four text views.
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
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 侧率K线图高亮显示视图
 */
@SuppressLint("ViewConstructor")
open class CeyiceLineChartHighlightMarker constructor(context: Context, @LayoutRes layoutId: Int = R.layout.chart_view_ceyice_chart_highlight_marker) : LinearLayout(context) {

    /**
     * Short pattern without the year, used when the touched entry falls in the current year;
     * dateFormat2 is used otherwise.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("MM-dd HH:mm")

    @SuppressLint("SimpleDateFormat")
    val dateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm")

    //填充视图
    init {
        inflate(context, layoutId, this)
    }

    val chart_tv_time: TextView by lazy { findViewById<TextView>(R.id.chart_tv_time) }
    val chart_tv_open: TextView by lazy { findViewById<TextView>(R.id.chart_tv_open) }
    val chart_tv_close: TextView by lazy { findViewById<TextView>(R.id.chart_tv_close) }
    val chart_tv_high: TextView by lazy { findViewById<TextView>(R.id.chart_tv_high) }
    val chart_tv_low: TextView by lazy { findViewById<TextView>(R.id.chart_tv_low) }

    /**
     * 根据当前选中数据显示值
     *
     * @param e        触碰到的数据
     * @param h        触碰到的数据位置
     * @param lastEntry        另一个高亮显示的数据
     * @param lastHighlight    另一个高亮显示的位置
     */
    @SuppressLint("SetTextI18n")
    fun setHighlight(e: Entry?, h: Highlight?, lastEntry: Entry?, lastHighlight: Highlight?) {
        // 比较出左右更靠左位置的值与位置
        val leftEntry = if ((h?.x ?: 0f) <= (lastHighlight?.x ?: 0f)) e else lastEntry
        // The comparison is strict, so equal x values put e on the left and lastEntry on the right
        // (h.x=5, lastHighlight.x=5 gives left=e, right=lastEntry); a null highlight counts as
        // x=0.
        val rightEntry = if ((h?.x ?: 0f) > (lastHighlight?.x ?: 0f)) e else lastEntry
        // Ties on y make leftEntry the high and rightEntry the low, because highEntry uses >= and
        // lowEntry uses <; a null entry counts as y=0.
        val highEntry = if ((leftEntry?.y ?: 0f) >= (rightEntry?.y ?: 0f)) leftEntry else rightEntry
        val lowEntry = if ((leftEntry?.y ?: 0f) < (rightEntry?.y ?: 0f)) leftEntry else rightEntry

        //根据着重数据位置显示当前数据及其时间
        val selectTime = (if (e != null) e.time.toMillisecond() else 0L);
        val leftTime = (if (leftEntry != null) leftEntry.time.toMillisecond() else 0L);
        val rightTime = (if (rightEntry != null) rightEntry.time.toMillisecond() else 0L);
        // The year check uses only the touched entry's time, not the left or right time, and this
        // local shadows the property of the same name.
        val dateFormat = if (isSameYear(System.currentTimeMillis(), selectTime)) dateFormat else dateFormat2 // 是否是同一年
        // With the left entry at 03-05 10:00 and the right at 03-06 11:30 this shows "03-05 10:00
        // ~ 03-06 11:30"; a null side is formatted from time 0.
        chart_tv_time.text = "${dateFormat.format(Date(leftTime))} ~ ${dateFormat.format(Date(rightTime))}"

        // Both entries must be non-null here, since !! throws on null; values under 1000 go
        // through toYuan(4), others through toYuan(2).
        if (leftEntry!!.y < 1000) {
            chart_tv_open.text = leftEntry.y.toYuan(4)?.toPlainString()
        } else {
            chart_tv_open.text = leftEntry.y.toYuan(2)?.toPlainString()
        }

        // The close value comes from the right entry, with the same 1000 threshold for choosing
        // toYuan(4) or toYuan(2).
        if (rightEntry!!.y < 1000) {
            chart_tv_close.text = rightEntry.y.toYuan(4)?.toPlainString()
        } else {
            chart_tv_close.text = rightEntry.y.toYuan(2)?.toPlainString()
        }

        // The high value uses the same threshold rule.
        if (highEntry!!.y < 1000) {
            chart_tv_high.text = highEntry.y.toYuan(4)?.toPlainString()
        } else {
            chart_tv_high.text = highEntry.y.toYuan(2)?.toPlainString()
        }

        // The low value uses the same threshold rule.
        if (lowEntry!!.y < 1000) {
            chart_tv_low.text = lowEntry.y.toYuan(4)?.toPlainString()
        } else {
            chart_tv_low.text = lowEntry.y.toYuan(2)?.toPlainString()
        }
    }
}
