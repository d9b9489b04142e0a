/*
 * Shows a minute-line chart for the current currency over a WebSocket feed. initView sets up
 * chart_time_share with Type.MIN_LINE, the count and period arguments, and any order stored
 * earlier. loadData sends a request and shows the progress bar. The reply comes back as a
 * KTimeEvent on the main thread. onKTimeEvent then hands the lines to the chart as load-more data
 * or as new data, depending on mLoadMore.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.TimeShareAndQuotaChart
import ai.rrr.rwp.chart.interfaces.ChartView
import ai.rrr.rwp.chart.interfaces.KLinesContainer
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.Type
import ai.rrr.rwp.http.bean.GuessHistoryItemModel
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.util.ReflectionUtil
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.KTimeEvent
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.util.Log

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.chart_fragment_time_share.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.user.internal.AppConfigSharedPreferences

class TimeShareChartFragment : ChartComponentFragment() {

  companion object {

    const val SP_CEYICE_GUIDE = "ceyice_guide"
  }

  /**
   * Falls back to 1440 when arguments are null or lack the key; period falls back to 1 the same
   * way.
   */
  val count by lazy { arguments?.getInt("count", 1440) ?: 1440 }
  val period by lazy { arguments?.getInt("period", 1) ?: 1 }
  private var disposable: Disposable? = null

  var mReload: Boolean = false
  var mLoadMore: Boolean = false
  var mIncrementLoad: Boolean = false
  var mMoveToRight: Boolean = false

  private var order: Order? = null
  override fun getLayoutId(): Int {
    return R.layout.chart_fragment_time_share
  }

  override fun initView() {
    super.initView()
    chart_ll_ceyice_guide.setOnClickListener {
      chart_ll_ceyice_guide.gone()
    }
    chart_time_share.landscape = isLandscape()
    chart_time_share.config =
      Config(Type.MIN_LINE, count, period, false, false, !isLandscape())
    // Applies an order passed to setOrder before the view existed.
    chart_time_share?.order = order
  }

  override fun getKLinesContainer() = chart_time_share as KLinesContainer

  override fun getChartView(): ChartView? = chart_time_share as ChartView?

  override fun loadData(reload: Boolean, loadMore: Boolean, moveToRight: Boolean) {
    val cc =
      AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
    // The !! on nowCurrency throws if no currency is stored.
    val req = WsRequest(
      1001,
      cc!!
    )
    // If req.data is null, n and bt are silently not set.
    req.data?.n = count
    if (loadMore) {
      val firstTime = chart_time_share.getFirstKLineTimestamp()
      val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
      // Timestamps are in seconds
      val res = format.format(Date(firstTime!!.toLong() * 1000))
      Log.d("will", "first:" + res)
      req.data?.bt = res
    }
    WSClient.send(req)
    // onKTimeEvent reads mLoadMore to decide how to apply the reply.
    mReload = reload
    mLoadMore = loadMore
    mMoveToRight = moveToRight
    chart_pb.show()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onKTimeEvent(event: KTimeEvent) {
    val cc =
      AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
    // A reply for a currency other than the stored one is ignored, and a fresh request is sent.
    if (!ReflectionUtil.equalsIgnoreCase(event.cid, cc)) {
      Log.e("core1", "当前币种=====" + "cc:" + cc + ",收到币种:" + event.cid)
      mIncrementLoad = false
      loadData()
      return
    } else {
      if (mLoadMore) {
        Log.d("core", "setLoadMoreData")
        chart_time_share?.setLoadMoreData(event.kList)
        // Cleared so the next reply replaces the data instead of being merged as a load-more
        // batch.
        mLoadMore = false
      } else {
        Log.d("core", "setNewData")
        chart_time_share?.setNewData(event.kList)
      }
    }
    chart_time_share?.show()
    chart_pb?.gone()
  }

  fun setOrder(order: Order?) {
    this.order = order
    // The safe call skips the chart when the view is absent, and the field keeps the value for
    // initView.
    chart_time_share?.order = order
  }

  fun getOrder() = chart_time_share.order

  private var updownOrder: ArrayList<GuessHistoryItemModel>? = null
  fun setUpDownOrder(order: ArrayList<GuessHistoryItemModel>?) {
    updownOrder = order
    chart_time_share?.upDownOrder = updownOrder
  }

  fun getUpDownOrder() = chart_time_share.upDownOrder
}
