/*
 * Shows a candlestick chart whose data comes over the websocket. initView picks the day or minute
 * chart type from the ktype argument and configures the chart. loadData sends request 1002 for the
 * current currency and records which kind of load it was. When the reply arrives, onKEvent runs on
 * the main thread and uses the recorded mLoadMore flag to choose between appending older candles
 * and replacing the whole data set. A push for a currency other than the current one triggers a
 * new request instead of being drawn.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.KLineAndQuotaChart
import ai.rrr.rwp.chart.interfaces.ChartView
import ai.rrr.rwp.chart.interfaces.KLinesContainer
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.Type
import ai.rrr.rwp.socket.util.ReflectionUtil
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.KEvent
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.util.Log

import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.chart_fragment_candle.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.user.internal.AppConfigSharedPreferences

/**
 * K线图
 */
class KLineChartFragment : ChartComponentFragment() {

    private var disposable: Disposable? = null

    private val unit: Serializable by lazy {
        arguments?.getSerializable("unit") ?: KLineUnit.MINUTE
    }

    private val count: Int by lazy {
        arguments?.getInt("count", 300) ?: 300
    }

    private val period: Int by lazy {
        arguments?.getInt("period", 1) ?: 1
    }

    private val ktype: String by lazy {
        arguments?.getString("ktype", "1") ?: "1"
    }

    override fun getLayoutId(): Int {
        return R.layout.chart_fragment_candle
    }

    override fun initView() {
        super.initView()
        chart_candle.landscape = isLandscape()
        // Only "day", "week" and "month" select the day chart. Every other ktype, including the
        // default "1", selects the minute chart.
        val type = if (ktype == "day" || ktype == "week" || ktype == "month") {
            Type.DAY_KLINE
        } else {
            Type.MIN_KLINE
        }
        chart_candle.config = (
            Config(
                type,
                count, period, highlightXLabelEnabled = !isLandscape()
            )
        )
    }

    override fun getKLinesContainer(): KLinesContainer {
        return chart_candle as KLinesContainer
    }

    override fun getChartView(): ChartView? {
        return chart_candle
    }

    var mReload = false
    var mLoadMore = false
    var mMoveToRight = false
    var mIncrementLoad = false
    override fun loadData(reload: Boolean, loadMore: Boolean, moveToRight: Boolean) {
        Log.d("core1", "reload:$reload,loadMore:$loadMore,moveToRight:$moveToRight")

        val cc = AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency()
        val wsRequest = WsRequest(1002, cc)
        // ktype and n are written through data?. If data is null, the request goes out without
        // them.
        wsRequest.data?.ktype = ktype
        wsRequest.data?.n = count
        // For load-more, bt holds the time of the earliest candle on the chart, so the server can
        // return candles from before it.
        if (loadMore) {
            val first = chart_candle.getFirstKLineTimestamp()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The timestamp is in seconds and Date expects milliseconds. For example, 1700000000
            // becomes 1700000000000 ms, which is then formatted in the device's default time zone.
            val date = Date(first!!.toLong() * 1000)
            val res = format.format(date)
            Log.d("will", "first:$res")
            wsRequest.data?.bt = res
        }
        WSClient.send(wsRequest)
        // The flags are stored so the reply handler knows how to apply the data. Only mLoadMore is
        // read in this class.
        mReload = reload
        mLoadMore = loadMore
        mMoveToRight = moveToRight
        chart_pb.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKEvent(event: KEvent) {
        val cc = AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency()
        //如果当前服务器有回推当前用户未查看的币种记录，则需要切换
        if (!ReflectionUtil.equalsIgnoreCase(event.cid, cc)) {
            Log.e("core1", "当前币种=====cc:$cc,收到币种:${event.cid}")
            mIncrementLoad = false
            loadData()
            return
        }
        // Events for a different ktype are ignored, and the progress bar stays visible.
        if (event.ktype == ktype) {
            Log.d("will", "getKEvent=====ktype:$ktype,mLoadMore:$mLoadMore")
            //通过websocket推送过来的最新K线数据
            val kLines = event.toKLineList()
            if (mLoadMore) {
                chart_candle?.setLoadMoreData(kLines)
                // mLoadMore is cleared after one use. Later pushes then replace the data instead
                // of appending it.
                mLoadMore = false
            } else {
                chart_candle?.setNewData(kLines)
            }
            chart_candle?.show()
            chart_pb?.gone()
        }
    }

}
