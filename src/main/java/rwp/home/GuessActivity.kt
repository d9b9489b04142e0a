/*
 * Runs an up/down price-guess screen. Guess configuration (periods, amounts, yield rates) fills
 * two selector groups, and the up and down buttons place an order after a confirmation dialog.
 * Past orders show in a paged history list. Live quotes arrive over EventBus: a price event is
 * combined with the latest snapshot to build a Quote for the quote view, which is then
 * rebroadcast. Open orders are kept by list position with their remaining milliseconds in
 * mInWarehouseList. A one-second Timer drives countDown on the main thread, which rewrites visible
 * row timers and triggers reloads once an order runs out.
 */
package rwp.home

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.chart.fragments.ChartFragment
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.GuessConfig
import ai.rrr.rwp.http.bean.GuessHistoryItemModel
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.GToast
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import ai.rrr.rwp.socket.ws.event.DataShotEvent
import ai.rrr.rwp.socket.ws.event.DataUpdate
import ai.rrr.rwp.socket.ws.event.UpDownEvent
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

import kotlinx.android.synthetic.main.activity_guess_up_down.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.fund.export.MoneyCenter
import rwp.home.utils.TimeUtils
import rwp.home.widget.ForIOSDialog
import rwp.home.widget.MyLinearLayoutManager
import rwp.home.widget.MyScrollView
import rwp.quote.TradeQuoteViewEvent
import rwp.trade.internal.widget.CouponsPackage
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

import unnamed.createVerticalDividerItemDecoration

/**
 * Reachable through the router path. It listens to the MyScrollView in the layout, whose
 * end-of-scroll callback drives history paging.
 */
@Route(path = "/home/guess")
class GuessActivity : BaseActivity(),MyScrollView.OnScrollChangeListener {

    /**
     * Created eagerly. showFragment places it into fl_chart, and every history load hands it mList
     * through setUpDownOrder.
     */
    var chartFragment = ChartFragment()

    private val adapter: GuessHistoryAdapter by lazy {
        GuessHistoryAdapter()
    }

    /**
     * History rows loaded so far, in adapter order. Indices here become the keys of
     * mInWarehouseList, so they must line up with adapter positions.
     */
    var mList : ArrayList<GuessHistoryItemModel> = ArrayList()
    /**
     * Maps an adapter position to that order's remaining milliseconds. A concurrent map lets
     * countDown put and remove entries while iterating over it without a
     * ConcurrentModificationException.
     */
    var mInWarehouseList = ConcurrentHashMap<Int, Long>()
    var dialog: ForIOSDialog? = null

    /**
     * Coin code used for quote lookups, the websocket request, the order call and the stored
     * current-currency preference while this screen is open.
     */
    var cc = "BTC"

    /**
     * Holds the preference value read before onCreate overwrites it with cc; onDestroy writes it
     * back.
     */
    private var nowCurrency: String = "BTC"

    /**
     * Selected period with the minutes suffix stripped, compared as a string against
     * GuessConfig.period.
     */
    var mCycleValue = ""
    /**
     * Selected amount string; it is sent with the order and parsed as a double for the balance
     * check.
     */
    var mLeverValue = ""
    /**
     * Yield rate string for the selected period and amount, shown in tv_rate and in the
     * confirmation message.
     */
    private var mRate = ""
    private var mConfig: ArrayList<GuessConfig> = ArrayList()

    private var titles: Array<TextView>? = null
    /**
     * 0 means the order page is shown and 1 means the history page; countDown only touches rows
     * while it is 1.
     */
    private var current_index = 0
    /**
     * Distance in dp between the two tab indicator positions, converted to pixels by dip2px.
     */
    private var current_width = 100.0f

    var isLoadMore = true
    var isLoadData = true
    private var isPageLoading = false

    var loadService: LoadService<Any>? = null
    private val TAB_COUNT = 2
    private val TAB_1 = 1
    private val TAB_0 = 0

    private var listViews: List<View>? = null // Tab页用到的View
    private var lineWidth: Int = 0
    private var tabHeight: Int = 0
    /**
     * Left margin in pixels that centers the indicator under the first tab, set by initImageView.
     */
    private var offset: Int = 0 // 动画图片偏移量

    /**
     * Last history page that returned rows; a load-more request asks for page + 1.
     */
    var page = 1

    /**
     * Handler built on the main thread, so the Timer thread's empty messages make countDown run on
     * the UI thread.
     */
    private val timerHandler =  object: Handler(){
        override fun handleMessage(msg: Message) {
           countDown()
        }
    }

    private var timer: Timer? = null

    /**
     * Used to post reloads and chart updates onto the main thread. Any message it receives reloads
     * both balance and history.
     */
    val updateHandler =  object: Handler(){
        override fun handleMessage(msg: Message) {
            loadRate()
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guess_up_down)
        onNewIntent(intent)
        // Saves the stored currency before it is replaced by cc on the next line.
        nowCurrency = AppConfigSharedPreferences.getSharedPreferences(context)
                .nowCurrency
        AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency = cc
        quote_view.nowCC = cc
       init()
        // Requests data for cc over the websocket. onDataPriceEvent sends the same request again
        // until a snapshot has arrived.
        WSClient.send(WsRequest(1014, cc))
    }

    /**
     * Runs on every resume. initVPager rebuilds the list setup, reloads the first history page and
     * reselects current_index, and the balance is refreshed as well.
     */
    override fun onResume() {
        super.onResume()
        initVPager()
        loadRate()
    }

    /**
     * Called once from onCreate. It wires click listeners, registers for events, shows the chart
     * and starts the config request.
     */
    fun init() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Registration lets the @Subscribe methods below receive price, snapshot and up/down
        // events on the main thread.
        EventBus.getDefault().register(this)
        initChart()
        initImageView()
        tv_title_1.setOnClickListener {
            thisPageSelected(0)
        }
        tv_title_2.setOnClickListener {
            thisPageSelected(1)
        }
        // Up sends flag 2 and down sends flag 1. guessCreateOrder labels the dialog as up only
        // when the flag is 2.
        btn_buy_up.setOnClickListener {
            guessCreateOrder(2)
        }
        btn_buy_down.setOnClickListener {
            guessCreateOrder(1)
        }
        tv_recharge.setOnClickListener {
            ARouter.getInstance()
                    .build(if (User.isLogin()) "/fund/recharge" else "/user/login")
                    .navigation()
            umengEvent(context, "cz2")
        }

        // Buy-up and buy-down backgrounds swap with the user's color convention, so "up" is red
        // only when profit is shown in red.
        if (ColorService.isProfitRedGreenLoss()) {
            btn_buy_up.setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
            btn_buy_down.setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
        } else {
            btn_buy_down.setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
            btn_buy_up.setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
        }
        quote_view.hideMenu()

        // Scroll-to-end on the history page triggers loadData(true).
        sll.setOnScrollChangeListener(this)

        //获取基础配置
        RetrofitManager.model.getGuessConfig()
                .filterApiError()
                .bindUntilEvent(this,Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = { e -> Log.e("getGuessConfig",e.message ?: e.toString())},onNext = {
                    if(it.retData != null) {

                      // A missing config throws on the !!, and an empty config list throws on
                      // list[0]. Either way the catch leaves the selectors without data.
                      try
                      {
                          mConfig = it.retData!!.config!!
                          var list = ArrayList<String>()
                          for (order in mConfig){
                              list.add("${order.period}分钟")
                          }
                          rg_cycle.setNewData(list.toList())
                          // The first period becomes the default. For example, period "5" is shown
                          // as "5分钟" and stored back as "5".
                          mCycleValue = list[0].replace("分钟","")
                          // defaultMoneyData also sets mLeverValue and mRate to the first amount.
                          // A positive "amount" extra from the intent preselects that amount
                          // instead.
                          defaultMoneyData(mCycleValue)?.let { data ->
                              var amount = intent.getIntExtra("amount",0)
                              rg_money.setNewData(data.toList())
                              if(amount > 0)
                                  rg_money.setCurrentValue(amount.toString())
                          }

                          // A share_quota of zero hides the ll_yq entry; any other value shows it.
                          if(it.retData!!.share_quota == 0)
                              ll_yq.visibility = View.GONE
                          else
                              ll_yq.visibility = View.VISIBLE

                      }
                      catch (e:Exception)
                      {
                          e.printStackTrace()
                      }

                      Log.v("getGuessConfig","getGuessConfig")
                  }
                })

    }

    override fun onDestroy() {
        // Restores the currency that was stored before this screen and posts DataUpdate so other
        // screens refresh. The timer is stopped before the base class tears down.
        AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency = nowCurrency
        EventBus.getDefault().post(DataUpdate())
        stop()
        super.onDestroy()
    }

    /**
     * Creates at most one Timer. The first tick fires immediately, then every 1000 ms. The task
     * runs on the Timer thread, so it only sends a message to timerHandler.
     */
    fun start(){
        if(timer == null){
            timer = Timer()

            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    timerHandler.sendEmptyMessage(0)
                }
            }, 0, 1000/*msec*/)

            Log.d("GuessActivity", "倒计时开始了")
        }
    }

    /**
     * Cancels the timer and clears it, so a later start creates a new one.
     */
    private fun stop(){
        if(timer != null){
            timer!!.cancel()
            timer = null
            Log.d("GuessActivity", "倒计时结束了")
        }
    }

    /**
     * Set when a visible row's countdown ends. While it is true, each tick posts another balance
     * and history reload, until a successful history load clears it.
     */
    var isWaitData = false
    private fun countDown(){

        if(isWaitData){
            updateHandler.postDelayed({
                Log.d("GuessActivity", "updateHandler------")
                loadRate()
                loadData()
            },0)
        }

        if(mInWarehouseList.size == 0)
            return

        var viewHolder : BaseViewHolder? = null
        for (ih in mInWarehouseList) {
            // Each tick takes one second off the stored time. For example, 65,500 ms becomes
            // 64,500.
            val interval = ih.value - 1000 // 间隔时间
            Log.d("GuessActivity", "interval:$interval")

            // Formats the remaining time as minutes and seconds. Examples: 700 gives "00:00",
            // 5,000 gives "00:05", 30,000 gives "00:30", 64,500 gives "01:04", and 725,000 gives
            // "12:05", because minutes get no leading zero from ten minutes up.
            var end_time =  if (0 <= interval && 999 >= interval) "00:00" else if (999 < interval && 9999 >= interval) "00:0" + (interval / 1000).toInt().toString() else if (9999 < interval && 59999 >= interval) "00:" + (interval / 1000).toInt().toString() else if (59999 < interval && 599999 >= interval) { if((interval / 1000 % 60).toInt() in 0..9) "0${(interval / 1000 / 60).toInt()}:0${(interval / 1000 % 60).toInt()}" else "0${(interval / 1000 / 60).toInt()}:${(interval / 1000 % 60).toInt()}" } else if((interval / 1000 % 60).toInt() in 0..9){ "${(interval / 1000 / 60).toInt()}:0${(interval / 1000 % 60).toInt()}"}else "${(interval / 1000 / 60).toInt()}:${(interval / 1000 % 60).toInt()}"

            try {

                // The view holder is only looked up on the history tab.
                // findViewHolderForAdapterPosition returns null for rows that are off screen, so
                // those rows are not redrawn but their time is still updated.
                if(current_index == 1){
                    Log.d("GuessActivity", "current_index:${current_index}")

                    viewHolder = rc_view.findViewHolderForAdapterPosition(ih.key) as BaseViewHolder?
                }


            } catch (e: Exception) {
                Log.e("GuessActivity","Exception:${e.message}")
                // Any exception during the lookup ends the whole tick, leaving the remaining
                // entries unchanged until the next second.
                return
            }

            // A positive time stores the decremented value. Otherwise the row shows the waiting
            // text and the entry is removed, and a reload is only armed if the row was visible.
            if (interval > 0) {

                if(current_index == 1&& viewHolder!= null){

                    viewHolder?.setText(R.id.tv_time,end_time)
                }
                mInWarehouseList.put(ih.key,interval)
            } else  {
                if(current_index == 1&& viewHolder!= null){

                    viewHolder?.setText(R.id.tv_time,"等待结果")

                    isWaitData = true
                }


                mInWarehouseList.remove(ih.key)
            }
        }


    }

    override fun onScrollToStart() {

    }

    /**
     * Pages only while the history page is visible.
     */
    override fun onScrollToEnd() {
        Log.d("onScrollToEnd:","onScrollToEnd" + isLoadMore)
        if(page_2.visibility == View.VISIBLE)
            loadData(true)
    }


    //加载K线
    private fun initChart() {
        showFragment()
    }

    /**
     * Fetches the balance and hands all four amounts to MoneyCenter, whose balance
     * guessCreateOrder checks. Errors are ignored, and the last values are kept.
     */
    fun loadRate() {

        RetrofitManager.model.getLeftMoney()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = { _ ->

                }, onNext = {

                    MoneyCenter.init(it.retData!!.balance,it.retData!!.freeze,it.retData!!.grants,it.retData!!.back_commition)
                    tv_account_balance.text=it.retData!!.balance.toString()

                })

    }

    /**
     * The confirm callback checks the cached balance against the amount before calling the order
     * API. A zero retCode shows the message, switches to history and reloads both history and
     * balance. Any other code only shows the message.
     */
    private fun guessCreateOrder(flag : Int = 1){

        // Lists the period, amount and yield rate currently selected.
        val message = "交易对:BTC(USDT)\n周期:${mCycleValue}分钟\n金额:${mLeverValue}USDT\n猜对收益率:${mRate}%"

        dialog = ForIOSDialog()
        dialog!!.setDialog(context, if(flag == 2)"看涨" else "看跌", message, {
            dialog!!.dismiss()
        }, {
            dialog!!.dismiss()
            if (MoneyCenter.getBalance() < (mLeverValue.toDoubleOrNull() ?: return@setDialog)) {
                showLongToast(getString(R.string.balance_not_enough))
                return@setDialog
            }
          RetrofitManager.model.guessCreateOrder(this.cc,flag,this.mCycleValue,this.mLeverValue)
              .filterApiError()
              .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
              .subscribeBy(onError = { e ->
                  showLongToast(if(e.isApiExcetion()) e.message else getString(rwp.user.R.string.network_error))
              }, onNext = {
                  Log.d("guessCreateOrder:",it.toString())
                  if (it.optInt("retCode")==0){
                      GToast.getInsance().show(it.optString("retMsg"),context)

                      thisPageSelected(1)

                      loadData()
                      loadRate()

                  }else showLongToast(it.optString("retMsg"))

              })
        }, if(flag == 2)"确认看涨" else "确认看跌")

    }

    /**
     * Without loadMore it fetches page 1 and replaces the list; with loadMore it requests page + 1
     * and appends.
     */
    private fun loadData(loadMore : Boolean = false){

        if(!loadMore)
            isLoadMore = true

        if (loadMore) {
            if (isPageLoading) return
            isPageLoading = true
        }

        var pageTemp = 1

        Log.d("onScrollToEnd:","loadData")
        if(loadMore)
            pageTemp = page + 1

        RetrofitManager.model.getGuessHistory(pageTemp)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = { e ->
                    e.printStackTrace()
                    if (loadMore) isPageLoading = false

                    if(loadMore)
                        refresh_layout.finishLoadmore(false)
                    else
                        loadService?.showError()

                    refresh_layout.finishRefresh(false)

                }, onNext = {
                    isWaitData = false
                    if (loadMore) isPageLoading = false
                    var list = it.retData?.list ?: ArrayList()
                        if (loadMore) {

                            // The adapter gets the new rows even when they are empty. mList grows
                            // only when rows arrived, which keeps both in the same order.
                            adapter.addData(list)

                            if (list.isEmpty()) {
                                isLoadMore = false
                                refresh_layout.finishLoadmoreWithNoMoreData()
                            }
                            else
                            {
                                mList.addAll(list)
                                isLoadMore = true
                                refresh_layout.finishLoadmore()
                            }

                        } else {
                            // On a first-page load, mList becomes the returned list unless it is
                            // empty.
                            isLoadData = true
                            adapter.setNewData(list)
                            loadService?.showSuccess()

                            if (list.isEmpty()) {
                                isLoadMore = false
                                refresh_layout.finishLoadmoreWithNoMoreData()
                            }else
                                mList = ArrayList(list)

                        }


                        updateHandler.post {  chartFragment.setUpDownOrder(mList)}

                        if (list.isNotEmpty()) {
                            isLoadMore = false
                            // page advances only when rows came back, so an empty next page is
                            // requested with the same number next time.
                            page = pageTemp
                        }

                    refresh_layout.finishRefresh(true)

                    mInWarehouseList.clear()
                    var posiiton = 0
                    for (t in mList) {
                        // Orders with close_type 3 get their remaining time from end_time, keyed
                        // by their index in mList. For example, the third row gets key 2.
                        if(t.close_type != null && t.close_type==3){

                            val mWarehouseTime = TimeUtils.getIntervalTime(TimeUtils.longTransformationString(t.end_time!!))
                            mInWarehouseList.put(posiiton,mWarehouseTime)
                        }


                        posiiton++
                    }

                    if(posiiton > 0)
                        start()
                })

    }
    /**
     * replace swaps whatever is in fl_chart for chartFragment. commitAllowingStateLoss lets the
     * commit go through even after the activity state has been saved.
     */
    private fun showFragment() {
        if (chartFragment == null) {
            chartFragment = ChartFragment()
        }
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_chart, chartFragment!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Latest price event; onSnapshotEvent needs it to set the latest price.
     */
    private var dpe : DataPriceEvent? = null
    private var quote: Quote? = null

    /**
     * Latest snapshot; a price event is dropped until one exists.
     */
    private var mDataShotEvent : DataShotEvent? = null

    /**
     * Builds a Quote from the snapshot for cc and overrides its latest price with the event's p
     * divided by 100. If cc is missing from either map, the !! throws, the catch returns, and the
     * views are left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataPriceEvent(event: DataPriceEvent) {
        try {

            dpe = event

            val s = dpe!!.data!![cc]!!

            if(mDataShotEvent == null){
                WSClient.send(WsRequest(1014, cc))
                return
            }

            val q = mDataShotEvent!!.data!![cc]!!

            val tempQuote = q.toQuote()

            // MoneyCenter receives the whole price event before the quote is shown.
            MoneyCenter.setLatestPx(dpe)

            quote = tempQuote

            quote?.latestPx = s.P / 100.0
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            quote_view?.nowCC = cc
            quote_view?.quote = quote
            EventBus.getDefault().post(TradeQuoteViewEvent(quote, cc))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the snapshot first. If no price event has arrived yet, dpe!! throws and the method
     * returns, so the quote first appears on the next price event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSnapshotEvent(event: DataShotEvent) {
        try {
            mDataShotEvent = event
            val q = event.data!![cc]!!
            quote = q.toQuote()
            quote?.latestPx = dpe!!.data!![cc]!!.P / 100.0
        } catch (e: Exception) {
            Log.e("ttt","onSnapshotEvent:${e.message}")
            e.printStackTrace()
            return
        }

        try {

            Log.v("ttt", "onSnapshotEvent:${quote?.latestPx}")

            quote_view?.nowCC = cc
            quote_view?.quote = quote
            EventBus.getDefault().post(TradeQuoteViewEvent(quote, cc))
        } catch (e: Exception) {
            Log.e("ttt","onSnapshotEvent:${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Always refreshes the balance. History reloads only when the event's uid matches the
     * logged-in user's uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdownEvent(event: UpDownEvent){
        try {
            loadRate()

            Log.e("onUpdownEvent","onUpdownEvent:${event.uid}")
            if(!TextUtils.isEmpty(event.uid)&&event.uid==UserService.get().user?.uid.toString()){
                loadData()
            }

        } catch (e: Exception) {
            Log.e("onUpdownEvent","onUpdownEvent:${e.message}")
            e.printStackTrace()
        }

    }

    /**
     * 初始化动画，这个就是页卡 滚动条初始化
     */
    private fun initImageView() {

        // Indicator width in pixels. With a 1080-pixel screen and two tabs, offset = (540 - 200) /
        // 2 = 170.
        lineWidth =200

        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels// 获取分辨率宽度
        offset = (screenW / TAB_COUNT - lineWidth)/2
        val matrix =  Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        iv_tab_bottom_img.imageMatrix = matrix // 设置动画初始位置
    }

    /**
     * titles must be set before thisPageSelected runs, because it indexes them with !!.
     */
    private fun initVPager() {

        listViews = ArrayList()
        initItemView()
        initItemViews()
        bottom_view.visibility=View.VISIBLE
        val titles = arrayOf<TextView>(tv_title_1,tv_title_2)
        this.titles=titles

        thisPageSelected(current_index)
    }

    /**
     * Swaps page visibility and moves the indicator by dip2px(current_width) per tab. At density 3
     * that is 300 px, so going from 0 to 1 translates from 0 to 300.
     */
    fun thisPageSelected(position: Int){

        if(position==0){
            bottom_view.visibility=View.VISIBLE
            tv_fire_tit.visibility=View.VISIBLE
            page_1.visibility=View.VISIBLE
            page_2.visibility=View.GONE
        }else{
            bottom_view.visibility=View.GONE
            tv_fire_tit.visibility=View.GONE
            page_2.visibility=View.VISIBLE
            page_1.visibility=View.GONE
        }

        val one = dip2px(this,current_width) // 两个相邻页面的偏移量

        val from=(current_index*one).toFloat()

        val to=(position*one).toFloat()

        val animation = TranslateAnimation(from, to, 0f, 0f)
        // A zero duration with fillAfter makes the indicator jump and stay at the new position.
        animation.fillAfter = true
        animation.duration = 0

        iv_tab_bottom_img.startAnimation(animation)

        // Resets both titles to plain grey, then bolds and recolors the selected one.
        titles!!.forEach {
            it.setTextColor(resources.getColor(R.color.text_contentBBB))
            it.paint.isFakeBoldText = false  //粗体
        }
        titles!![position].setTextColor(resources.getColor(R.color.txt_bold))
        titles!![position].paint.isFakeBoldText = true  //粗体
        current_index = position

    }

    /**
     * A period change reloads the amount choices, and defaultMoneyData resets mLeverValue and
     * mRate to that period's first amount. An amount change looks up its rate.
     */
    private fun initItemView() {

        bottom_view.visibility=View.VISIBLE

        rg_cycle.onCheckedChangeListener = { _, value ->
            mCycleValue = value.replace("分钟","")
            defaultMoneyData(mCycleValue)?.let { data ->
                rg_money.setNewData(data.toList())
            }
        }

        rg_money.onCheckedChangeListener = { _, value ->
            mLeverValue = value
             mRate = getMoneyData(mCycleValue,mLeverValue)
            Log.v("mRate",mRate)
            tv_rate.text = "猜对收益率${mRate}%"

        }
        tv_yq.setOnClickListener {
            CouponsPackage().partnerHome(context)
        }
    }

    /**
     * Pull-to-refresh is turned off, so paging comes from the scroll view. LoadSir wraps
     * refresh_layout, and its retry callback shows loading and reloads page 1.
     */
    private fun initItemViews() {

        bottom_view.visibility=View.GONE

        val refresh = refresh_layout
        val recyclerView = rc_view

        recyclerView.layoutManager = MyLinearLayoutManager(recyclerView.context)

        val itemAnimator = DefaultItemAnimator()
        recyclerView.itemAnimator = itemAnimator
        //分割线
        if (loadService == null)
            recyclerView.addItemDecoration(createVerticalDividerItemDecoration(recyclerView.context, ContextCompat.getDrawable(recyclerView.context, R.drawable.devider_ds_split_height_1dp)!!))
        recyclerView.isFocusable = false
        recyclerView.adapter = adapter

        refresh.isEnabled=false

        if (loadService == null) loadService = LoadSir.getDefault().register(refresh) {
            loadService?.showLoading()
            loadData()
        }

        loadService?.showLoading()

        loadData()

    }


    /**
     * Binds one history row per GuessHistoryItemModel. It uses the activity's resources for
     * strings and colors.
     */
    inner class GuessHistoryAdapter : BaseQuickAdapter<GuessHistoryItemModel, BaseViewHolder>(R.layout.item_guess_history) {

        /**
         * Returns "" for zero or negative time. Otherwise it passes whole seconds to setTextTime,
         * so 64,500 ms becomes 64 seconds.
         */
        fun setLeftTime(leftTime: Long) : String{

            if(leftTime <=0) return ""

            val time = leftTime / 1000
            val day = time / 60 / 60 / 24 // 天
            val hours = (time - (day * 60 * 60 * 24)) / (60 * 60) // 时
            val minutes = (time - (day * 60 * 60 * 24) - (hours * 60 * 60)) / 60 // 分
            val seconds = time - (day * 60 * 60 * 24) - (hours * 60 * 60) - (minutes * 60) //秒

            return setTextTime(time)
        }

        /**
         * Joins elements 2 and 3 of TimeUtils.formatTimer's result with a colon.
         */
        private fun setTextTime(time:Long) :String{

            val mArray = TimeUtils.formatTimer(time)
            return "${mArray[2]}:${mArray[3]}"

        }

        /**
         * A bs_flag of 2 gets the long label; every other value gets the short one. Row colors
         * follow the same red/green convention as the buttons.
         */
        override fun convert(helper: BaseViewHolder?, item: GuessHistoryItemModel) {

            try {
                val  background = if (item.bs_flag != 2) {
                    helper?.setText(R.id.tv_direction,resources.getString(R.string.buy_short)+" "+item.period+"分钟")
                    if (ColorService.isProfitRedGreenLoss())
                        R.drawable.shape_bg_money
                    else
                        R.drawable.shape_bg_money_long
                } else {
                    helper?.setText(R.id.tv_direction,resources.getString(R.string.buy_long)+" "+item.period+"分钟")
                    if (ColorService.isProfitRedGreenLoss())
                        R.drawable.shape_bg_money_long
                    else
                        R.drawable.shape_bg_money
                }
                helper?.setBackgroundRes(R.id.tv_direction, background)

                val open = TimeUtils.longTransformationString(item.open_time!!)
                val count_down =TimeUtils.longTransformationString(item.end_time!!)

                // Open orders (close_type 3) show a remaining time that countDown then overwrites
                // every second. Other types show 4 as success, 5 as failure, and anything else as
                // invalid.
                if(item.close_type != null && item.close_type == 3){
                    helper?.setText(R.id.tv_time_title,"")
                    helper?.setTextColor(R.id.tv_time_title,resources.getColor(R.color.txt_gray))
                    helper?.setGone(R.id.tv_time,true)
                    val count = TimeUtils.getIntervalTime(count_down)
                    helper?.setText(R.id.tv_time,setLeftTime(count))
                }else{
                    helper?.setTextColor(R.id.tv_time_title,resources.getColor(R.color.txt_blue))
                    helper?.setGone(R.id.tv_time,false)
                    when(item.close_type){
                        4 -> helper?.setText(R.id.tv_time_title,"预测成功")
                        5 -> {
                            helper?.setText(R.id.tv_time_title,"预测失败")
                            helper?.setTextColor(R.id.tv_time_title,resources.getColor(R.color.txt_gray))
                        }
                        else -> {
                            helper?.setText(R.id.tv_time_title,"无效")
                            helper?.setTextColor(R.id.tv_time_title,resources.getColor(R.color.txt_gray))
                        }
                    }
                }

                helper?.setText(R.id.tv_open_time,open)
                // Prices with the e4 suffix are divided by 100 before angle2yuan.
                helper?.setText(R.id.tv_open_amount,angle2yuan(item.open_price_e4?.let { it / 100.0 }, 2).toPlainString())
                helper?.setText(R.id.tv_money,angle2yuan(item.open_amount_e2, 2).toPlainString())
                helper?.setText(R.id.tv_close_time,count_down)
                helper?.setText(R.id.tv_close_amount,angle2yuan(item.close_price_e4?.let { it / 100.0 }, 2).toPlainString())

                 // 盈亏
                var pl : String?

                if(item.pl_e2!! > 0) {
                    pl = "+${angle2yuan(item.pl_e2, 2).toPlainString()}"
                    helper?.setTextColor(R.id.tv_get,resources.getColor(R.color.txt_money_red))
                } else {
                    pl = angle2yuan(item.pl_e2, 2).toPlainString()
                    helper?.setTextColor(R.id.tv_get,resources.getColor(R.color.ds_content))
                }

                helper?.setText(R.id.tv_get,pl)
                helper!!.itemView.setTag(helper.itemView)
            }catch (e:Exception){
                // A missing field throws, leaving the row only partly filled; the error is logged.
                Log.e("guessItem","Guess:${e.message}")
            }

        }
    }

    /**
     * Collects the amounts and yield rates whose period string equals value exactly. It also sets
     * mLeverValue and mRate to the first match. With no match it returns an empty list and leaves
     * both unchanged.
     */
    fun defaultMoneyData(value: String = "1"): ArrayList<String> {

        var list = ArrayList<String>()
        var listYield = ArrayList<String>()
        for (model in mConfig) {
            if (value == model.period) {
                model.order_amount!!.forEach {
                    list.add(it.amount!!)
                    listYield.add(it.yield_rate_e2!!)
                }
            }
        }

        if(list.size>0) {
            mLeverValue = list[0]
            mRate = listYield[0]
        }

        return list
    }


    /**
     * Returns the yield rate for an exact period and amount string match, or "" when there is
     * none.
     */
    fun getMoneyData(value: String = "1",amount : String = "0"): String {

        for (model in mConfig) {
            if (value == model.period) {
                model.order_amount!!.forEach {
                    if(it.amount!! == amount)
                        return it.yield_rate_e2!!
                }
            }
        }

        return  ""

    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 33 dp at density
        // 1.5 gives 49.5 + 0.5 = 50.
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }



}
