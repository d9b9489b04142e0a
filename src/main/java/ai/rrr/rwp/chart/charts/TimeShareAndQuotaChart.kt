/*
 * Pairs a time-share price chart with a MACD or KDJ indicator pane on top of MainAndQuotaChart.
 * The main chart is always a TimeShareChart, and the order properties pass straight through to it.
 * In landscape, each quote that appends a new point to the main chart is also turned into a K-line
 * and fed to the indicator pane.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.widget.QuotaType
import ai.rrr.rwp.http.bean.GuessHistoryItemModel
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.toKLine

import android.content.Context
import android.util.AttributeSet

import com.github.mikephil.charting.data.CombinedData

import kotlin.jvm.JvmOverloads

/**
 * TODO
 * 每次加载最新的qutta画线都得重新计算所有kline，可以看下能否只更新最后一根线incrementally
 */
class TimeShareAndQuotaChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MainAndQuotaChart(context, attrs, defStyleAttr) {

    init {
        // In landscape the main chart gets a 120px drag offset, set here for the value seen at
        // construction and again in the setter for later changes.
        if (landscape) chart_main.dragOffsetX = 120f
    }

    override var landscape: Boolean
        get() = super.landscape
        set(value) {
            if (value) {
                chart_main.dragOffsetX = 120f
            }
            super.landscape = value
        }

    override fun getSupportQuotas(): Array<QuotaType> {
        return arrayOf(QuotaType.MACD, QuotaType.KDJ)
    }

    override fun createMainChart(): BaseMainChart<*> {
        return TimeShareChart(context)
    }

    override fun createQuotaViewByType(quotaType: QuotaType): QuotaChart {
        return when (quotaType) {
            QuotaType.MACD -> MACDQuotaChart(context)
            QuotaType.KDJ -> KDJQuotaChart(context)
            else -> throw RuntimeException("Unsupported quota: $quotaType")
        }
    }

    override fun updateLatestQuote(quote: Quote): Boolean {
        // Entry counts before and after the update show whether the quote added a point or only
        // changed the last one.
        var beforeUpdateEntryCount = 0
        (chart_main.data as? CombinedData)?.run {
            beforeUpdateEntryCount = this.entryCount
        }

        var res = super.updateLatestQuote(quote)

        var afterUpdateEntryCount = 0
        (chart_main.data as? CombinedData)?.run {
            afterUpdateEntryCount = this.entryCount
        }

        // TODO 这块几行代码有紧耦合
        if (landscape && res && (afterUpdateEntryCount - beforeUpdateEntryCount) == 1) {
            // For example, 60 entries before and 61 after means a new point, so one K-line is
            // appended; 60 and 60 leaves the indicator untouched.
            val k = quote.toKLine()
            klines.add(k)

            getQuotaViewByQuotaType(currentQuotaType).run {
                // The indicator is recomputed over the whole klines list, not just the new bar.
                setNewData(klines)
            }
        }

        return res
    }

    var order: Order?
        get() = (chart_main as TimeShareChart).order
        set(value) {
            (chart_main as TimeShareChart).order = value
        }

    var upDownOrder: ArrayList<GuessHistoryItemModel>?
        get() = (chart_main as TimeShareChart).upDownOrderList
        set(value) {
            (chart_main as TimeShareChart).upDownOrderList = value
        }

    override fun onQuotaViewCreated(quotaView: QuotaChart) {
        // Every indicator pane gets the 120px drag offset, whatever the orientation.
        quotaView.dragOffsetX = 120f
    }

}
