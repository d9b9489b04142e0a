/*
 * Shows one currency's premium-rate screen: the current and predicted rate with a countdown, the
 * buy and sell ratio, a live order feed, and a rate history. onCreate reads nowCurrency from
 * preferences and calls init, which wires the click listeners and registers with EventBus. It then
 * sends three socket requests for that currency. The @Subscribe handlers update views on the main
 * thread from socket events, while onResume rebuilds both lists and reloads the history over HTTP.
 * A Timer ticks once a second into a main-thread Handler that counts lasttime down until it
 * reaches zero or onDestroy stops it.
 */
package rwp.home

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.chart.fragments.ChartFragment
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.RateModel
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import ai.rrr.rwp.socket.ws.event.DataShotEvent
import ai.rrr.rwp.socket.ws.event.FeeEvent
import ai.rrr.rwp.socket.ws.event.FeeNewEvent
import ai.rrr.rwp.socket.ws.event.FeeOrderEvent
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

import kotlinx.android.synthetic.main.activity_rate_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.home.widget.ForBBJDialog
import rwp.home.widget.ForIOSDialog
import rwp.home.widget.MyLinearLayoutManager
import rwp.home.widget.MyScrollView
import rwp.profile.export.ProfitLossSettingEvent
import rwp.user.internal.AppConfigSharedPreferences

import unnamed.createVerticalDividerItemDecoration

/**
 * Registers this activity with ARouter under "/home/rate", so other modules can open it by path
 * instead of by class.
 */
@Route(path = "/home/rate")
class RateActivity : BaseActivity(), MyScrollView.OnScrollChangeListener {

    companion object {

        /**
         * Formats to hour precision in the device time zone, which is why callers append ":00:00"
         * themselves; it is shared by every instance.
         */
        @SuppressLint("SimpleDateFormat")
        val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH")
    }



    /**
     * Holds the explanation dialog currently shown, so its own button listeners can dismiss it.
     */
    var mDialog: ForBBJDialog? = null//自定义dialog

    private var dialog: ForIOSDialog? = null

    private var tv: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_home)
        this.onNewIntent(this.intent)
        // This must be read before init and the requests below, because the socket requests, the
        // tab headers and the order filter all use it; it replaces the "BTC" default.
        nowCurrency = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        init()
        // Each of the three requests sent over the shared socket client carries the currency read
        // above.
        WSClient.send(WsRequest(1020, nowCurrency))
        WSClient.send(WsRequest(1012, nowCurrency))
        WSClient.send(WsRequest(1021, nowCurrency))
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the tabs reset to the first page and the history is
        // fetched again each time the screen comes back to the front.
        initVPager()
    }

    fun init() {
        toolbar.setNavigationOnClickListener { this.onBackPressed() }
        // The @Subscribe methods below receive nothing until this registration.
        EventBus.getDefault().register(this)
        initImageView()
        tv_title_1.setOnClickListener {
            thisPageSelected(0)
        }
        tv_title_2.setOnClickListener {
            thisPageSelected(1)
        }

        tv_dqfl.setOnClickListener {
            try {
                // nowTime holds seconds from the last FeeNewEvent, hence the multiplication by
                // 1000; the hour is then floored to the start of its 8-hour block, so 13:45
                // becomes 08:45 and df drops the minutes.
                val d = Date(nowTime * 1000 + 8 * 3600000L - TimeZone.getDefault().getOffset(nowTime * 1000))
                if (d.hours < 8) {
                    d.hours = 0
                } else if (d.hours < 16) {
                    d.hours = 8
                } else {
                    d.hours = 16
                }
                val rightNow = Calendar.getInstance()
                rightNow.time = d
                mDialog = ForBBJDialog()
                mDialog!!.setDialog(context, "当期溢价率说明", df.format(rightNow.time) + ":00:00" + "(北京)的溢价率，由上一个溢价时段计算得出", View.OnClickListener {
                    mDialog!!.dismiss()
                }, View.OnClickListener {
                    mDialog!!.dismiss()
                }, "", "知道了")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        tv_ycfl.setOnClickListener {
            try {
                val d = Date(nowTime * 1000 + 8 * 3600000L - TimeZone.getDefault().getOffset(nowTime * 1000))
                if (d.hours < 8) {
                    d.hours = 0
                } else if (d.hours < 16) {
                    d.hours = 8
                } else {
                    d.hours = 16
                }
                val rightNow = Calendar.getInstance()
                rightNow.time = d
                // This moves to the next 8-hour block, so a time of 13:45 becomes block 08 plus 8,
                // which shows as 16:00:00.
                rightNow.add(Calendar.HOUR, 8)
                mDialog = ForBBJDialog()
                mDialog!!.setDialog(context, "预测溢价率说明", "实时预测" + df.format(rightNow.time) + ":00:00" + "(北京)的溢价率，由当期溢价时段计算得出", View.OnClickListener {
                    mDialog!!.dismiss()
                }, View.OnClickListener {
                    mDialog!!.dismiss()
                }, "", "知道了")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ColorService.isProfitRedGreenLoss()
        // Scroll edge callbacks from sll come back to this activity, where both handlers are
        // empty.
        sll.onScrollChangeListener = this
    }


    /**
     * Turns epoch seconds into the hour-precision text of df; for example, 3600 gives "1970-01-01
     * 01" on a device set to UTC.
     */
    fun mmToDate(s: Long): String {
        val date = Date(1000 * s)
        val res = df.format(date)
        return res
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }


    override fun onScrollToStart() {
    }

    override fun onScrollToEnd() {
    }

    private fun loadDataMore() {
    }

    private var chartFragment = ChartFragment()

    /**
     * This adapter drives the rate history list; it is created lazily on first access in
     * initItemViews. rate_e6 is divided by 10000 at scale 4 with rounding mode 4 (HALF_UP), so
     * 1234 shows as "0.1234%". A null rate_e6 throws; the exception is logged and the row stays
     * partly filled.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<RateModel, BaseViewHolder>(R.layout.item_rate_history) {
            override fun convert(helper: BaseViewHolder?, item: RateModel) {
                try {
                    helper?.setText(R.id.tv_open_amount, "8小时")
                    helper?.setText(R.id.tv_open_time, item.date_time)
                    helper?.setText(R.id.tv_money, BigDecimal.valueOf(item.rate_e6!!.toLong()).divide(BigDecimal(10000.0), 4, 4).toPlainString() + '%')
                    helper!!.itemView.tag = helper.itemView
                } catch (e: Exception) {
                    Log.e("adapter", "adapter:${e.message}")
                }
            }
        }
    }

    /**
     * This adapter drives the order feed; close_type 3 shows the buy label in red, and any other
     * value shows the sell label in green.
     */
    private val adapters by lazy {
        object : BaseQuickAdapter<FeeOrderEvent.OData, BaseViewHolder>(R.layout.item_rate_history) {
            override fun convert(helper: BaseViewHolder?, item: FeeOrderEvent.OData) {
                try {
                    helper?.setText(R.id.tv_open_time, item.open_time)
                    if (item.close_type == 3) {
                        helper?.setText(R.id.tv_open_amount, "买入")
                        helper?.setTextColor(R.id.tv_open_amount, context.resources.getColor(R.color.txt_money_red))
                    } else {
                        helper?.setText(R.id.tv_open_amount, "卖出")
                        helper?.setTextColor(R.id.tv_open_amount, context.resources.getColor(R.color.txt_green))
                    }
                    helper?.setText(R.id.tv_money, item.amount)
                    helper!!.itemView.tag = helper.itemView
                } catch (e: Exception) {
                    Log.e("adapters", "adapters:${e.message}")
                }
            }
        }
    }

    /**
     * Left inset that centres the 200-pixel underline in one tab's half of the screen; on a
     * 1080-pixel screen it is (540 - 200) / 2 = 170.
     */
    private var offset = 0// 画线偏移量

    private var lineWidth = 0

    private var titles: Array<TextView>? = null

    private var listViews: List<View>? = null

    private var isWaitData: Boolean = false

    private var mInWarehouseList: ConcurrentHashMap<Int, Long> = ConcurrentHashMap()

    /**
     * Index of the selected tab, written by thisPageSelected.
     */
    private var current_index = 0// 当前页卡编号
    private var current_width = 100.0f
    private val TAB_COUNT = 2
    private var TAB_0 = 0
    private val TAB_1 = 1

    private var quote: Quote? = null
    var nowCurrency = "BTC"
    private var page = 1
    private var tabHeight: Int = 0
    private var dpe: DataPriceEvent? = null
    private var mDataShotEvent: DataShotEvent? = null

    /** 是否有下一页 */
    private var isLoadMore = true
    private var isLoadData = true

    /**
     * 加载列表数据
     */
    @SuppressLint("SimpleDateFormat")
    private fun loadData(loadMore: Boolean = false) {
        // When loading more, localPage is the next page after page, and it is stored back only if
        // that request returns rows.
        var localPage = 1
        if (!loadMore) {
            isLoadMore = true
        }
        if (loadMore) {
            localPage = 1 + page
        }
        // Binding until ON_DESTROY disposes the request with the activity, so neither callback
        // touches refresh_layout after the views are gone.
        val request = RetrofitManager.model.getRateHistory(nowCurrency).filterApiError()
        request.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (loadMore) {
                        // Only a load-more request has a pending load-more indicator to close; the
                        // refresh indicator is closed in both cases.
                        refresh_layout.finishLoadmore(false)
                    }
                    refresh_layout.finishRefresh(false)
                },
                onNext = {
                    isWaitData = false
                    Log.d("loadData:", "loadData:$it")
                    val data: ArrayList<RateModel> = it?.retData ?: arrayListOf()
                    if (loadMore) {
                        // Load-more appends to what is shown, while a plain load replaces the
                        // whole list with setNewData below.
                        adapter.addData(data)
                        if (data.isEmpty()) {
                            isLoadMore = false
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        } else {
                            mList.addAll(data)
                            isLoadMore = true
                            refresh_layout.finishLoadmore()
                        }
                    } else {
                        isLoadData = true
                        adapter.setNewData(data)
                        if (data.isEmpty()) {
                            isLoadMore = false
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        } else {
                            mList = data
                        }
                    }
                    if (!data.isEmpty()) {
                        isLoadMore = false
                        // page advances only when a request returned rows, so an empty page leaves
                        // it unchanged.
                        page = localPage
                    }
                    refresh_layout.finishRefresh(true)
                }
        )
    }

    private var mList: ArrayList<RateModel> = arrayListOf()

    /**
     * 初始化选项卡下划线位置
     */
    private fun initImageView() {// 动画图片偏移量赋值
        // The width is in raw pixels, not dp, and only feeds the offset calculation.
        lineWidth = 200// 动画图片宽度
        val dm = DisplayMetrics()// 获取分辨率宽度
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels
        // The Matrix translation only positions the underline image; thisPageSelected later moves
        // it by animation and resizes it.
        offset = (screenW / TAB_COUNT - lineWidth) / 2
        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        iv_tab_bottom_img.imageMatrix = matrix// 设置动画初始位置
    }

    private var timer: Timer? = null

    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread, so
     * countDown can touch views even though the Timer fires on its own thread.
     */
    private val timerHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            countDown()
        }
    }
    /**
     * lasttime is the number of seconds left in the countdown, and nowTime is the event's current
     * time in epoch seconds.
     */
    private var lasttime: Int = 0//倒计时时间
    private var nowTime: Long = 0


    /**
     * 初始化页卡
     */
    private fun initVPager() {
        listViews = ArrayList<View>()
        initItemView()
        initItemViews()
        titles = arrayOf(tv_title_1, tv_title_2)
        thisPageSelected(0)
    }

    fun thisPageSelected(position: Int) {
        current_index = position
        // Tab 0 shows the order feed on page_1 and tab 1 shows the history on page_2; the header
        // texts are padded with full-width spaces to line them up with the row columns.
        if (position == 0) {
            tv_open_time_title.text = "时间　　　"
            tv_open_amount_title.text = "方向"
            tv_money_title.text = "数量"+"(" + nowCurrency + ")"
            page_1.visibility = View.VISIBLE
            page_2.visibility = View.GONE
        } else {
            tv_open_time_title.text = "时间　　　　　　　　　　　　　"
            tv_open_amount_title.text = "溢价结算间隔"
            tv_money_title.text = context.resources.getString(R.string.txt_yjl_tit)
            page_2.visibility = View.VISIBLE
            page_1.visibility = View.GONE
        }

        var one = dip2px(this, current_width)// 页卡1 -> 页卡2 偏移量
        val animation = TranslateAnimation((current_index * one).toFloat(), (one * position).toFloat(), 0f, 0f)

        animation.fillAfter = true// True:图片停在动画结束位置
        // With zero duration and fillAfter, the underline jumps to its end position and stays
        // there.
        animation.duration = 0
        iv_tab_bottom_img.startAnimation(animation)// 开始动画
        val l = iv_tab_bottom_img.layoutParams
        // The underline is 80dp wide under the first tab and 100dp under the second.
        if (current_index == 0) {
            l.width = dip2px(this, 80.0f)
        } else {
            l.width = dip2px(this, 100.0f)
        }
        iv_tab_bottom_img.layoutParams = l
        // Every title is reset to the plain colour and weight first, so only the selected one ends
        // up bold.
        for (t in titles!!) {
            t.setTextColor(resources.getColor(R.color.text_contentBBB))
            val paint = t.paint
            paint.isFakeBoldText = false
        }
        titles!![position].setTextColor(resources.getColor(R.color.txt_bold))
        val paint = titles!![position].paint
        paint.isFakeBoldText = true
    }


    /**
     * adapter
     */
    private fun initItemView() {
        rc_views.layoutManager = MyLinearLayoutManager(rc_views.context)
        (rc_views.layoutManager as MyLinearLayoutManager).stackFromEnd = true
        (rc_views.layoutManager as MyLinearLayoutManager).reverseLayout = true
        rc_views.itemAnimator = DefaultItemAnimator()
        if (rc_views.adapter == null) rc_views.addItemDecoration(createVerticalDividerItemDecoration(rc_views.context, ContextCompat.getDrawable(rc_views.context, R.drawable.devider_ds_split_height_1dp)!!))

        rc_views.isFocusable = false
        // The order feed list is given the lazy adapters instance here, which creates it on first
        // use.
        rc_views.adapter = adapters
    }

    /**
     * adapter
     */
    private fun initItemViews() {
        rc_view.layoutManager = MyLinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        if (rc_view.adapter == null) rc_view.addItemDecoration(createVerticalDividerItemDecoration(rc_view.context, ContextCompat.getDrawable(rc_view.context, R.drawable.devider_ds_split_height_1dp)!!))
        rc_view.isFocusable = false
        rc_view.adapter = adapter

        // History loads only after the adapter is attached, so setNewData fills the list on
        // screen.
        loadData()
    }


    /**
     * dip转为PX
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 100dp at density
        // 2.75 gives 275.5, which becomes 275.
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRateFeeEvent(event: FeeEvent) {
        try {
            // The sell side is shown as the remainder of 100, so a buyrate of 63 shows 63% buy and
            // 37% sell; any exception, such as views already gone, is swallowed.
            tv_today_profit_scale.text = "买涨 ${event.buyrate}%"
            tv_today_loss_scale.text = "${100 - event.buyrate}" + "% 买跌"
            view_scale.setProgress(event.buyrate)

            // The colours are applied again after each ratio update so the new text follows the
            // current red and green setting.
            onProfitLossSettingEvent(ProfitLossSettingEvent())
        } catch (e: Exception) {
        }
    }

    /***
     * 更新盈亏配色
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        tv_today_profit_scale.setTextColor(ColorService.getProfitColor())
        tv_today_loss_scale.setTextColor(ColorService.getLossColor())
        // The arrow icons follow the same ColorService setting as the text colours, so both change
        // together.
        if (ColorService.isProfitRedGreenLoss()) {// 盈红亏绿
            iv_up.setImageResource(R.drawable.icon_up_red)
            iv_down.setImageResource(R.drawable.icon_down_green)
        } else {
            iv_up.setImageResource(R.drawable.icon_up_green)
            iv_down.setImageResource(R.drawable.icon_down_red)
        }
        view_scale.onProfitLossSettingChanged()
    }

    /**
     * startTimeCount 开始计时。
     */
    private fun start() {
        // The null check keeps repeated FeeNewEvents from stacking timers; the first tick fires at
        // once and then every 1000 ms.
        if (timer == null) {
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer thread, so it only posts to the main-thread
                    // handler.
                    timerHandler.sendEmptyMessage(0)
                }
            }, 0, 1000)
            Log.d("RateActivity", "倒计时开始了")
        }
    }

    /**
     * stopTimeCount 结束计时
     */
    private fun stop() {
        // stop() clears lasttime as well, and onFeeEvent relies on this by assigning the new value
        // only after calling it.
        lasttime = 0
        if (timer != null) {
            timer!!.cancel()
            timer = null
            Log.d("RateActivity", "倒计时结束了")
        }

    }

    /**
     * countDown 倒计时
     */
    private fun countDown() {
        try {
            // The time is split into hours, minutes and seconds before the decrement; for example,
            // 3725 shows 1 hour 2 minutes 5 seconds. Negative parts are clamped to zero, and once
            // lasttime drops below 0 the timer stops.
            var hour = lasttime / 3600
            var minute = (lasttime - hour * 3600) / 60
            var second = lasttime - (minute * 60 + hour * 3600)
            if (hour < 1) {
                hour = 0
            }
            if (minute < 1) {
                minute = 0
            }
            if (second < 1) {
                second = 0
            }
            tv_fyjs.text = "${hour}时$minute" + "分$second" + "秒"
            lasttime--// 减1
            if (lasttime < 0) {
                stop()// 停止倒计时定时器
            }
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeeEvent(event: FeeNewEvent) {
        try {
            // The event's map is keyed by currency; if nowCurrency is missing, !! throws and the
            // whole event is ignored. Rates are scaled by 10000 with HALF_UP, so 25 shows as
            // "0.0025%".
            var dqfl = event.data.get(nowCurrency)!!.rate.toBigDecimal().divide(BigDecimal(10000.0), 4, 4).toPlainString()
            var ycfl = event.data.get(nowCurrency)!!.pre_rate.toBigDecimal().divide(BigDecimal(10000.0), 4, 4).toPlainString()

            tv_dqfl_txt.text = dqfl + "%"
            tv_ycfl_txt.text = ycfl + "%"
            // The timer is only rebuilt when the remaining time changes; otherwise start() below
            // does nothing and the running countdown continues from the new value.
            if (event.lasttime != lasttime) {
                stop()
            }
            lasttime = event.lasttime
            // The explanation dialogs read nowTime when they build their block times.
            nowTime = event.nowtime
            start()
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeeOrderEvent(event: FeeOrderEvent) {
        try {
            var list: ArrayList<FeeOrderEvent.OData> = arrayListOf()

            // Only rows for nowCurrency are kept, and inserting each at the front reverses their
            // order, so event rows a, b, c become c, b, a.
            for (i in event.data) {
                if (nowCurrency == i.currency_id) {
                    list.add(0, i)
                }
            }
            // The first batch replaces the list, and later batches are appended after the rows
            // already shown.
            if (adapters.data.size == 0) {
                adapters.setNewData(list)
            } else {
                adapters.addData(list)
            }
        } catch (e: Exception) {
        }

    }

}
