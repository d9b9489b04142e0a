/*
 * Pairs a KLineChart main chart with indicator sub-charts, offering MACD, KDJ and RSI and building
 * the matching QuotaChart for a chosen type.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.widget.QuotaType
import ai.rrr.rwp.socket.model.IndexSignal

import android.content.Context
import android.util.AttributeSet

class KLineAndQuotaChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MainAndQuotaChart(context, attrs, defStyleAttr) {

    override fun createMainChart(): BaseMainChart<*> {
        return KLineChart(context)
    }

    override fun getSupportQuotas(): Array<QuotaType>
        = arrayOf(QuotaType.MACD, QuotaType.KDJ, QuotaType.RSI)

    override fun createQuotaViewByType(quotaType: QuotaType): QuotaChart {
        // BOLL also maps to a chart here, though getSupportQuotas does not list it.
        return when (quotaType) {
            QuotaType.BOLL -> BOLLQuotaChart(context)
            QuotaType.MACD -> MACDQuotaChart(context)
            QuotaType.KDJ -> KDJQuotaChart(context)
            QuotaType.RSI -> RSIQuotaChart(context)
        }
    }

    /**
     * The cast throws if the main chart is not a KLineChart.
     */
    fun setLastReceiveIndexSignal(lastReceiveIndexSignal: IndexSignal?) {
        (chart_main as KLineChart).setLastReceiveIndexSignal(lastReceiveIndexSignal)
    }

}
