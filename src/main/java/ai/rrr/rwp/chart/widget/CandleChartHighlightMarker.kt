/*
 * Fills a candlestick highlight marker with the touched entry's time, its open, close, high and
 * low prices, the change from the previous close, and that change as a percentage. The base class
 * supplies the time view, the price text views and the date formats. This class adds the change
 * row, its colored background and the percentage. setHighlight reads only CandleEntry values; any
 * other entry, or null, leaves the text already shown untouched.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.preClose
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.utils.isSameYear
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Date

class CandleChartHighlightMarker(context: Context) : CeyiceLineChartHighlightMarker(context, R.layout.chart_view_candle_chart_highlight_marker) {

    val chart_ll_amplitude: View by lazy { findViewById<View>(R.id.chart_ll_amplitude) }
    val chart_tv_profit_loss_value: TextView by lazy { findViewById<TextView>(R.id.chart_tv_profit_loss_value) }
    val chart_tv_profit_loss_scale: TextView by lazy { findViewById<TextView>(R.id.chart_tv_profit_loss_scale) }

    /**
     * Always shows two fractional digits on the percentage, so 5 becomes 5.00.
     */
    private val scaleFormat = DecimalFormat("0.00")

    init {
        // Inflates the layout only when the view has no children yet, so the layout is not added a
        // second time if the base constructor already inflated it.
        if (childCount == 0) View.inflate(context, R.layout.chart_view_candle_chart_highlight_marker, this)
    }

    fun setHighlight(e: Entry?, h: Highlight?) {
        if (e is CandleEntry) {
            // Entries from the current year use dateFormat and all others use dateFormat2. The
            // year comparison uses the entry time after converting it with toMillisecond.
            val format = if (isSameYear(System.currentTimeMillis(), e.time.toMillisecond())) dateFormat else dateFormat2

            chart_tv_time.text = format.format(Date(e.time.toMillisecond()))
            //            设置当前开盘价
            if (e.open.toInt() < 1000) {
                // The 1000 threshold is checked on the value truncated to an Int. Below 1000, 4 is
                // passed to toYuan; at or above 1000, 2 is passed. The same rule repeats for
                // close, high and low.
                chart_tv_open?.text = e.open.toInt().toYuan(4).toPlainString()
            } else {
                chart_tv_open?.text = e.open.toInt().toYuan(2).toPlainString()
            }
            //            设置当前收盘价
            if (e.close.toInt() < 1000) {
                chart_tv_close?.text = e.close.toInt().toYuan(4).toPlainString()
            } else {
                chart_tv_close?.text = e.close.toInt().toYuan(2).toPlainString()
            }
            //            设置当前最高价
            if (e.high.toInt() < 1000) {
                chart_tv_high?.text = e.high.toInt().toYuan(4).toPlainString()
            } else {
                chart_tv_high?.text = e.high.toInt().toYuan(2).toPlainString()
            }
            //            设置当前最低价
            if (e.low.toInt() < 1000) {
                chart_tv_low?.text = e.low.toInt().toYuan(4).toPlainString()
            } else {
                chart_tv_low?.text = e.low.toInt().toYuan(2).toPlainString()
            }
            //            设置当前跌涨额
            val profitLossValueDouble = e.close.toDouble() - (e.preClose?.toDouble() ?: 0.toDouble())
            // Changes smaller than 1000 in size use four decimals, whether gains or losses.
            if (Math.abs(profitLossValueDouble) < 1000) {
                // Zero and gains get a leading plus sign; negative values already carry their own
                // minus sign.
                chart_tv_profit_loss_value?.text = if (profitLossValueDouble >= 0) "+" + profitLossValueDouble.toYuan(4).toPlainString() else profitLossValueDouble.toYuan(4).toPlainString()
            } else {
                chart_tv_profit_loss_value?.text = if (profitLossValueDouble >= 0) "+" + profitLossValueDouble.toYuan(2).toPlainString() else profitLossValueDouble.toYuan(2).toPlainString()
            }
            // The background follows the sign of the change: red above zero, green below zero, and
            // blue when it is exactly zero.
            chart_ll_amplitude.setBackgroundResource(
                when {
                    // 大于0,红色
                    profitLossValueDouble > 0 -> R.drawable.chart_shape_amplitude_red
                    // 小于0,绿色
                    profitLossValueDouble < 0 -> R.drawable.chart_shape_amplitude_green
                    // 等于0,蓝色
                    else -> R.drawable.chart_shape_amplitude_blue
                }
            )
            //            1.首先将跌涨额乘以100
            //            2.用乘以100之后的bigDecimal除以基数昨收,并设置保留两位小数
            val profitLossScaleBigDecimal = e.preClose?.toInt()?.takeIf { it != 0 }?.let { BigDecimal(100.0 * profitLossValueDouble).divide(BigDecimal(it), 2, RoundingMode.HALF_UP) } ?: BigDecimal.ZERO
            // A zero change prints "+0.00%"; a change of -10 on a preClose of 1000 prints
            // "-1.00%".
            chart_tv_profit_loss_scale?.text = if (profitLossValueDouble >= 0) "+" + scaleFormat.format(profitLossScaleBigDecimal) + "%" else scaleFormat.format(profitLossScaleBigDecimal) + "%"
        }
    }
}
