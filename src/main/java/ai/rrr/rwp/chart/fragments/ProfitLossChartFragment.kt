/*
 * Shows a minute line chart of profit and loss, which can carry take-profit and stop-loss lines.
 * loadData sends request 1001 for the current currency and asks for count points, 1440 by default.
 * Sends are throttled through socket_time, which every instance shares. onKTimeEvent handles
 * replies on the main thread: it reloads on a currency mismatch, and otherwise appends or replaces
 * the line data according to mLoadMore. The two line-data properties keep their values in fields.
 * That way a value set before the view exists is applied when initView runs.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.ProfitLossTimeShareChart
import ai.rrr.rwp.chart.charts.StopLossLineData
import ai.rrr.rwp.chart.charts.TakeProfitLineData
import ai.rrr.rwp.chart.interfaces.ChartView
import ai.rrr.rwp.chart.interfaces.KLinesContainer
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.Type
import ai.rrr.rwp.socket.util.ReflectionUtil
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.KTimeEvent
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.util.Log

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.chart_fragment_profit_loss_chart.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.user.internal.AppConfigSharedPreferences

/**
 * 盈亏曲线
 */
class ProfitLossChartFragment : ChartComponentFragment() {

    companion object{
        /**
         * socket_time holds the millisecond time of the last send and lives in the companion, so
         * all instances share one throttle. Its starting value of 0 lets the first call through.
         */
        var socket_time: Long = 0
    }

    private var disposable: Disposable? = null

    private val count: Int by lazy {
        arguments?.getInt("count", 1440) ?: 1440
    }

    private val period: Int by lazy {
        arguments?.getInt("period", 1) ?: 1
    }

    override fun getLayoutId(): Int {
        return R.layout.chart_fragment_profit_loss_chart
    }

    override fun initView() {
        super.initView()
        chart_time_share.landscape = isLandscape()
        chart_time_share.config = (
            Config(
                Type.MIN_LINE,
                count,
                period,
                highlightXLabelEnabled = !isLandscape()
            )
        )
        // Lines set before the view existed are kept and applied here.
        chart_time_share.takeProfitLineData = takeProfitLineData
        chart_time_share.stopLossLineData = stopLossLineData
    }

    override fun getKLinesContainer(): KLinesContainer {
        return chart_time_share as KLinesContainer
    }

    override fun getChartView(): ChartView? {
        return chart_time_share
    }

    override fun loadData(reload: Boolean, loadMore: Boolean, moveToRight: Boolean) {
        Log.d("core1","first:ProfitLossChartFragment")
        val cc = AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency()
        val wsRequest = WsRequest(1001, cc)
        wsRequest.data?.n = count
        if (loadMore) {
            // The chart's earliest timestamp, in seconds, becomes the bt cutoff, used the same way
            // as in the candlestick chart.
            val first = chart_time_share.getFirstKLineTimestamp()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date(first!!.toLong() * 1000)
            val res = format.format(date)
            Log.d("will", "first:$res")
            wsRequest.data?.bt = res
        }
        // Sends are throttled to one per 300 ms. A request inside that window is dropped, and the
        // flags and progress bar below are left as they were.
        if (System.currentTimeMillis() - socket_time > 300) {
            WSClient.send(wsRequest)
            socket_time = System.currentTimeMillis()
            mReload = reload
            mLoadMore = loadMore
            mMoveToRight = moveToRight
            chart_pb.show()
        }
    }

    var mReload = false
    var mLoadMore = false
    var mMoveToRight = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKTimeEvent(event: KTimeEvent) {
        val cc = AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency()
        //如果当前服务器有回推当前用户未查看的币种记录，则需要切换
        if (!ReflectionUtil.equalsIgnoreCase(event.cid, cc)) {
            Log.e("core1", "当前币种=====cc:$cc,收到币种:${event.cid}")
            loadData()
            return
        }
        // The list is passed to the chart as it is, without conversion.
        val kLines = event.kList
        // mLoadMore comes from the most recent loadData call whose request was sent, and applies
        // to its reply only.
        if (mLoadMore) {
            Log.d("core", "setLoadMoreData")
            chart_time_share?.setLoadMoreData(kLines)
            mLoadMore = false
        } else {
            Log.d("core", "setNewData")
            // Any reply that is not a load-more, including an unrequested push, replaces the whole
            // line.
            chart_time_share?.setNewData(kLines)
        }
        chart_time_share?.show()
        chart_pb?.gone()
    }

    /**
     * The setter stores the value and forwards it to the chart only if the view exists. initView
     * copies the stored value in later.
     */
    var takeProfitLineData: TakeProfitLineData? = null
        set(value) {
            field = value
            chart_time_share?.takeProfitLineData = value
            Log.d("core", "takeProfitLineData=$value")
        }
    /**
     * Works the same way as takeProfitLineData, for the stop-loss line.
     */
    var stopLossLineData: StopLossLineData? = null
        set(value) {
            field = value
            chart_time_share?.stopLossLineData = value
            Log.d("core", "stopLossLineData=$value")
        }

}
