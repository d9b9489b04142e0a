/*
 * Shows a candlestick chart whose klines carry index signals, fetching both through the trade
 * client and merging them by time before handing them to the chart view. loadData builds the
 * request from the chart's Config and its first or last kline, getMinkWithIndexSignal zips the two
 * responses, and the subscriber chooses new, older-page or incremental data for the chart. Login
 * and logout events toggle the prompt panel, and login also reloads. A pushed signal opens a
 * dialog in portrait, and a one-time guide appears on the first portrait selection. The
 * rightstatus field, set by each load, drives the trial-end banner and the guide's link.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.interfaces.ChartView
import ai.rrr.rwp.chart.interfaces.KLinesContainer
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.Type
import ai.rrr.rwp.chart.widget.ZDSignalDialog
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.IndexSignal
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.model.SignalDatas
import ai.rrr.rwp.socket.model.SignalKLineDatas
import ai.rrr.rwp.socket.subscribeBy

import android.arch.lifecycle.Lifecycle
import android.content.DialogInterface
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout

import bizsocket.core.ResponseHandler

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.orhanobut.hawk.Hawk
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.chart_fragment_zd_candle.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.currentUser
import rwp.user.export.isLogin

/**
 * 带指标信号的k线图表
 */
class ZDKLineChartFragment : ChartComponentFragment() {

    override fun getLayoutId(): Int
        = R.layout.chart_fragment_zd_candle

    /**
     * Number of klines requested per load, from the "count" argument; 300 when it is absent or
     * there are no arguments.
     */
    private val count by lazy {
        arguments?.getInt("count", 300) ?: 300
    }
    /**
     * Kline period sent as "ktype", from the "period" argument; 240 by default.
     */
    private val period by lazy {
        arguments?.getInt("period", 240) ?: 240
    }

    override fun getKLinesContainer(): KLinesContainer {
        return view!!.chart_candle
    }

    override fun getChartView(): ChartView? {
        return view?.chart_candle
    }

    /**
     * Holds the current load subscription so that a new load can cancel the previous one.
     */
    private var disposable: Disposable? = null

    override fun initView() {
        super.initView()
        view!!.chart_candle.landscape = isLandscape()
        // Signal display (zd) is turned on only in portrait.
        view!!.chart_candle.config = Config(Type.MIN_LINE, count, period, zd = !isLandscape())
        view!!.chart_zd_btn_detail.setOnClickListener {
            // This link always passes rightstatus=-1, while the guide dialog's link passes the
            // loaded rightstatus.
            var url = ConfigCenter.getString("static") + "/web/zd_intro/index.html?token=" + User.currentUser?.getEncodeToken() + "&rightstatus=-1"
            ARouter.getInstance().build("/rwp/web").withString("url", url).navigation()
        }
        view!!.chart_zd_btn_try.setOnClickListener {
            ARouter.getInstance().build("/account/register_phone").navigation()
        }
        view!!.chart_rl_zd.showElseGone { User.isLogin() }
    }

    override fun lazyload() {
        super.lazyload()
        // Subscribes to pushed index signals; the lazy handler is created on this first access.
        TradeClient.registerNotify(this, RwpCmd.PUSH_INDEX_SIGNAL, indexSignalResponseHandler as ResponseHandler)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        Log.d("core1","LoginEvent")
        view!!.chart_rl_zd.showElseGone { User.isLogin() }
        // Reloads after login and asks the chart to move to the newest kline.
        loadData(moveToRight = true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        view!!.chart_rl_zd.showElseGone { !User.isLogin() }
    }

    /**
     * Without a current user nothing is requested and only the prompt panel is shown.
     */
    override fun loadData(reload: Boolean, loadMore: Boolean, moveToRight: Boolean) {
        if (User.currentUser == null ) {
            view!!.chart_rl_zd.show()
            return
        }
        view!!.chart_rl_zd.gone()

        val config = view!!.chart_candle.config
        val params = JSONObject()
        params.put("symbol", symbol)
        params.put("count", config.count.toString())
        params.put("ktype", config.period.toString())

        // loadMore asks for klines before the first shown timestamp (totime), and a plain refresh
        // asks for klines after the last one (fromtime). A reload sends neither and fetches the
        // latest count klines. If the chart has no klines, the timestamp is null and no bound is
        // added.
        if (loadMore) {
            var firstKLineTimestamp = view!!.chart_candle.getFirstKLineTimestamp()
            if (firstKLineTimestamp != null) {
                params.put("totime", firstKLineTimestamp.toInt())
            }
        } else if (!reload) {
            var lastKLineTimestamp = view!!.chart_candle.getLastKLineTimestamp()
            if (lastKLineTimestamp != null) {
                params.put("fromtime", lastKLineTimestamp.toInt())
            }
        }

        // Only a fromtime bound marks the result as incremental, so a refresh on an empty chart
        // falls through to setNewData.
        var incrementLoad = params.has("fromtime")

        view!!.chart_pb.show()

        // Cancelling the earlier request keeps an older, slower response from writing into the
        // chart after a newer one.
        disposable?.dispose()
        // On error, retry resubscribes up to 1000 * 10 = 10000 times, and each resubscription
        // repeats both zipped requests. The stream also ends when the fragment reaches ON_DESTROY.
        disposable = getMinkWithIndexSignal(params)
                .retry(1000 * 10)
                .bindUntilEvent(this@ZDKLineChartFragment, Lifecycle.Event.ON_DESTROY).filterApiError().subscribeBy(
                        onError = {
                            LogUtils.d("chart onError")
                            it.printStackTrace()
                        },
                        onNext = {
                            LogUtils.d("chart onNext: " + config.type)
                            var signalKLineData = it.info as SignalKLineDatas
                            rightstatus = signalKLineData.rightstatus
                            it.info?.datas?.let { datas ->
                                datas.forEach { it.data = HashMap() }
                                // Each kline's data map has just been reset to empty. Older pages
                                // go to setLoadMoreData, fromtime results to setIncrementData, and
                                // anything else replaces the chart's data.
                                if (loadMore) {
                                    view!!.chart_candle?.setLoadMoreData(datas)
                                } else if (incrementLoad) {
                                    view!!.chart_candle?.setIncrementData(datas, moveToRight)
                                } else {
                                    view!!.chart_candle?.setNewData(datas)
                                }
                            }
                            view!!.chart_candle?.show()
                            view!!.chart_pb?.gone()
                            view!!.chart_zd_try_end.showElseGone {
                                // The trial-end banner shows only for rightstatus "-1" or "0"; a
                                // null value hides it.
                                rightstatus == "-1" || rightstatus == "0"
                            }
                        }
                )
    }

    /**
     * 同时获取k线和指标
     */
    private fun getMinkWithIndexSignal(params: JSONObject): Observable<Resp<Datas<KLine>>> {
        // zip pairs the two responses one to one and emits only when both have arrived; an error
        // in either request fails the whole stream.
        return Observable.zip(
                TradeClient.api.getMink(params).filterApiError(),
                TradeClient.api.getIndexSignal(params).filterApiError(),
                BiFunction<Resp<Datas<KLine>>, Resp<SignalDatas>, Pair<Resp<Datas<KLine>>, Resp<SignalDatas>>> { it1, it2 -> Pair(it1, it2) }
        ).map {
            val klineResp = it.first
            val indexSignalsResp = it.second

            // Maps kline time to its signal; when two signals share a klinetime, the later one in
            // the list wins.
            val signalMap = HashMap<Int?, IndexSignal>()
            indexSignalsResp.info?.datas?.forEach {
                signalMap[it.klinetime] = it
            }

            val klines = klineResp.info?.datas
            // Only klines whose tradeTime matches get a signal. Example: with signals at 100 and
            // 200 and klines at 100, 160 and 200, only the first and last kline are given one.
            klines?.forEach {
                signalMap[it.tradeTime]?.let { indexSignal ->
                    it.indexSignal = indexSignal
                }
            }
            // The kline code and message are kept, while rightstatus, id and ktype come from the
            // signal response. The cast lets the subscriber read info as SignalKLineDatas.
            Resp(klineResp.code, klineResp.msg, SignalKLineDatas(indexSignalsResp.info?.rightstatus, indexSignalsResp.info?.id, indexSignalsResp.info?.ktype, klines)) as Resp<Datas<KLine>>
        }

    }

    /**
     * rightstatus from the last successful load; null until then.
     */
    internal var rightstatus: String? = null

    /**
     * One dialog instance is reused, so each push replaces its signal and its learn-more action.
     */
    private val zdSignalDialog: ZDSignalDialog by lazy {
        ZDSignalDialog(context)
    }

    private val indexSignalResponseHandler by lazy {
        object : RwpResponseHandler<SignalDatas>() {
            override fun onSuccess(command: Int, response: SignalDatas) {
                // The dialog is touched only on the UI thread, and in landscape the push is
                // ignored.
                context.runOnUiThread {
                    if (!isLandscape()) {
                        zdSignalDialog.indexSignal = response.datas?.firstOrNull()
                        zdSignalDialog.setNegativeButton(context.resources.getString(R.string.learn_more), DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            val indexSignal = response.datas?.firstOrNull()

                            // Learn more passes the pushed signal to the chart as the last one
                            // received.
                            view!!.chart_candle.setLastReceiveIndexSignal(indexSignal)
                        })
                        zdSignalDialog.show()
                    }
                }
            }
        }
    }

    /**
     * Shows the guide only while the Hawk flag is missing. Landscape returns before the flag is
     * checked or written, so the guide waits for the first portrait selection.
     */
    override fun onSelected() {
        val key = "first_visit_zd"
        if (isLandscape()) {
            return
        }

        if(!Hawk.contains(key)) {
            //指标k线专属引导图
            var imageView = ImageView(context)
            imageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            imageView.setBackgroundResource(R.drawable.chart_zd_desc2)

            AlertDialog.Builder(context).setTitle(getString(R.string.chart_zd_title)).setView(imageView)
                    .setPositiveButton(getString(R.string.i_known)) { dialog, _ ->
                        dialog.dismiss()
                    }.setNegativeButton(context.resources.getString(R.string.learn_more)) { dialog, _ ->
                        dialog.dismiss()
                        // Before any load has finished, rightstatus is null and string
                        // concatenation puts the text "null" into the link.
                        var url = ConfigCenter.getString("static") + "/web/zd_intro/index.html?token=" + User.currentUser?.getEncodeToken() + "&rightstatus=" + rightstatus
                        ARouter.getInstance().build("/rwp/web").withString("url", url).navigation()
                    }
                    .show()

            // The flag is stored as soon as the dialog opens, so closing it with either button, or
            // by any other means, still counts as seen.
            Hawk.put(key, true)
        }
    }


}
