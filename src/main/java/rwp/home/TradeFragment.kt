/*
 * The trade tab of the main screen (route /home/index): account balance and floating profit, the
 * quote bar, news and profit marquees, the chart, the long/short sentiment bar, the held orders in a
 * pager (close, cancel, take-profit/stop-loss settings through TradePagerJavaAdapter) and the buy
 * long / buy short buttons that open /trade/buy. Its listener and lambda pieces live in the
 * TradeFragment*.kt files beside it. SimulationTradeFragment is the simulated twin.
 */
package rwp.home

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.isShowing
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.BaseOnPageChangeListener
import ai.rrr.rwp.chart.fragments.ChartFragment
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.Marquee
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.ws.event.BuyAndSellEvent
import ai.rrr.rwp.socket.ws.event.CloseOrderEvent
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import ai.rrr.rwp.socket.ws.event.OpenPriceEvent

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.orhanobut.hawk.Hawk
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.math.BigDecimal

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.fragment_trade.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode.MAIN

import rwp.fund.export.AssetsChangedEvent
import rwp.fund.export.FundService
import rwp.fund.export.MoneyCenter
import rwp.fund.export.MoneyEvent
import rwp.fund.export.OnPositionsListener
import rwp.fund.export.get
import rwp.home.widget.ForBBJDialog
import rwp.profile.export.ProfitLossSettingEvent
import rwp.quote.CategoryService
import rwp.quote.TradeQuoteViewEvent
import rwp.trade.export.BuyEvent
import rwp.trade.export.OrdersUpdateEvent
import rwp.trade.export.TradeService
import rwp.trade.export.UpdateOrderEvent
import rwp.trade.export.manualCloseEvent
import rwp.trade.export.get
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.RefreshCouponEvent
import rwp.user.export.RefreshUserEvent
import rwp.user.export.Service
import rwp.user.export.UsdtBuyEvent
import rwp.user.export.isLogin

@Route(path = "/home/index")
class TradeFragment : BaseFragment(), OnPositionsListener {
    override fun getLayoutId(): Int = R.layout.fragment_trade

    /**
     * USDT to RMB rate from loadRate; null until it arrives, and then the "≈ ¥" line stays empty.
     */
    private var rate: Double? = null

    /**
     * The last price push, kept so updateTotal can recompute the floating profit of the held
     * orders.
     */
    private var priceEvent: DataPriceEvent? = null

    val spBuy = SPUtils("spBuy")

    /**
     * The explanation dialog currently open from this tab; its button listeners dismiss it.
     */
    var mDialog: ForBBJDialog? = null

    override fun initView() {
        super.initView()
        tv_ye.text = MoneyCenter.getGrants().toDouble().toString()
        iv_avatar.setOnClickListener { Service.showService(activity!!) }
        tv_im_label.setOnClickListener { Service.showService(activity!!) }
        tv_ye.setOnClickListener {
            if (bg_pop_zj.visibility == View.VISIBLE)
                bg_pop_zj.visibility = View.GONE
            else
                bg_pop_zj.visibility = View.VISIBLE
        }
        btn_pop_zj.setOnClickListener {
            bg_pop_zj.visibility = View.GONE
        }
        // 合约溢价说明
        tv_premium_desc.setOnClickListener(TradeFragmentInitViewListener(this))
        //模拟交易
        btn_simulation.setOnClickListener {
            ARouter.getInstance().build(
                if (User.isLogin()) "/rwp/simulationMain"
                else "/user/login"
            ).navigation()
            umengEvent(context, "simulation1")
        }
        // 充值
        btn_recharge.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            umengEvent(context, "cz1")
        }
        // 注册
        ib_regist_hint.setOnClickListener {
            ARouter.getInstance().build("/account/register_phone").navigation()
            umengEvent(context, "zcyd1")
        }

        // The long button passes direction 2 and the short button passes direction 1 to the buy
        // screen.
        sb_buy_long.setOnClickListener {
            buy(2)
            umengEvent(context, "mz")
        }
        sb_buy_short.setOnClickListener {
            buy(1)
            umengEvent(context, "md")
        }

        // The order list is refreshed on every tap, whether the panel is opening or closing.
        rl_order_handle.setOnClickListener {
            queryHoldOrders()
            if (rl_order_container.isShowing()) {
                rl_order_container.gone()
                setChartOrder(null)
                rl_title.show()
                quote_frame.show()
                iv_handle_marker.setImageResource(R.drawable.ic_arrow_top_gray)
                tv_handle_label.text = "点击展开"
            } else {
                iv_handle_marker.setImageResource(R.drawable.ic_arrow_down_gray)
                tv_handle_label.text = "点击收起"
                // A logged-out user is sent to login instead of opening the panel.
                if (User.isLogin()) rl_order_container.show() else ARouter.getInstance().build("/user/login").navigation()
                val orders = FundService.get().cachedOrders
                if (!orders.isNullOrEmpty() && view_marker.current < orders.size) {
                    setChartOrder(orders[view_marker.current])
                }
            }
            umengEvent(context, "cc")
        }
        view_marker.setRadius(SizeUtils.dp2px(3f))
        view_marker.setFocusColor(ContextCompat.getColor(context, R.color.ds_master))
        view_marker.setNoFocusColor(ContextCompat.getColor(context, R.color.ds_unselected))
        view_pager.addOnPageChangeListener(pageChangeListener)
        initChart()
        // The current colour setting is applied once at startup, through the same handler that
        // runs when the setting changes.
        onProfitLossSettingEvent(ProfitLossSettingEvent())

        FundService.get().registerOnPositionsListener(this)

        // In review mode the title, bottom bar and registration hint are hidden.
        if (isUnderReview()) {
            rl_title.gone()
            ll_bottom.gone()
            ib_regist_hint.gone()
        } else {
            rl_title.show()
            ll_bottom.show()
            ib_regist_hint.show()
        }
        queryHoldOrders()
    }

    /**
     * Loads the USDT to RMB rate used for the "≈ ¥" line; failures are ignored.
     */
    private fun loadRate() {
        TradeClient.api.getRate()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = TradeFragmentLoadRateErrorHandler, onNext = {
                    rate = it.info?.rate
                })
    }

    private val javaOrderAdapter: TradePagerJavaAdapter by lazy {
        TradePagerJavaAdapter(context, view_pager, this)
    }

    private fun initChart() {
        childFragmentManager.beginTransaction().replace(R.id.fl_chart, chartFragment).commitAllowingStateLoss()
        ib_full_screen.setOnClickListener(TradeFragmentInitChartListener)
    }

    private val chartFragment: ChartFragment = ChartFragment()

    /**
     * EventBus and socket registration happen on lazy load, so the handlers bind only once the tab
     * is actually shown.
     */
    override fun lazyload() {
        super.lazyload()
        EventBus.getDefault().register(this)
        TradeClient.registerNotify(this, RwpCmd.PUSH_PROFIT_MARQUEE, profitMarqueeResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_NEWS_MARQUEE, newsMarqueeResponseHandler)
        TradeClient.registerAuthSuccessCallback(authSuccessCallback)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE_OTHER_CATEGORY, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.api.getSnapshot(CategoryService.symbol).subscribeBy()
        queryNews()
    }

    /**
     * Quotes of the selected symbol fill the quote bar, and reach the buy page's bar as a
     * TradeQuoteViewEvent, as GuessActivity posts it.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                runOnUiThread {
                    if (CategoryService.symbol == response.symbol) {
                        quote_view?.quote = response
                        EventBus.getDefault().post(TradeQuoteViewEvent(response, CategoryService.symbol.toUpperCase()))
                    }
                }
            }
        }
    }

    private val profitMarqueeResponseHandler by lazy(TradeFragmentProfitMarqueeHandlerFactory)

    private val newsMarqueeResponseHandler by lazy(TradeFragmentNewsMarqueeHandlerFactory(this))

    /**
     * Asks for the latest notice; the reply goes to the same handler as the notice pushes.
     */
    private fun queryNews() {
        TradeClient.api.getNews()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = { resp ->
                    resp.info?.let { newsMarqueeResponseHandler.onSuccess(RwpCmd.GET_NEWS_MARQUEE.value, it) }
                })
    }

    fun onCloseOrder(order: Order, isFollowOrder: Boolean) {
        val dialog = CloseOrderConfirmDialog(context, order, isFollowOrder, "").apply {
            confirmBlock = {
                dismiss()
                closeOrder(order)
            }
        }
        dialog.show()
    }

    fun onCloseLimitOrder(order: Order) {
        showProgress()
        RetrofitManager.model.closeLimitOrder(order.orderid).filterApiError()
                .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            if (it.isApiExcetion()) {
                                if (!it.message.isNullOrEmpty()) showLongToast(it.message)
                            } else {
                                showLongToast(getString(R.string.network_error))
                            }
                            queryHoldOrders()
                        },
                        onNext = {
                            hideProgress()
                            showLongToast("撤单成功")
                            queryHoldOrders()
                            EventBus.getDefault().post(UsdtBuyEvent())
                        }
                )
    }

    fun onCancelOrderShow(order: Order) {
        showProgress()
        RetrofitManager.model.calcelOrderShow(order.orderid).filterApiError()
                .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            if (it.isApiExcetion()) {
                                if (!it.message.isNullOrEmpty()) showLongToast(it.message)
                            } else {
                                showLongToast(getString(R.string.network_error))
                            }
                            queryHoldOrders()
                        },
                        onNext = {
                            hideProgress()
                            queryHoldOrders()
                        }
                )
    }

    fun onSetting(order: Order) {
        TradeService.get().showEditOrder(context, order)
        umengEvent(context, "ccxq")
    }

    private fun closeOrder(order: Order) {
        showProgress()
        RetrofitManager.model.closeOrder(order.orderid).filterApiError()
                .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            if (it.isApiExcetion()) {
                                if (!it.message.isNullOrEmpty()) showLongToast(it.message)
                            } else {
                                showLongToast(getString(R.string.network_error))
                            }
                            queryHoldOrders()
                        },
                        onNext = {
                            hideProgress()
                            showLongToast(getString(R.string.sell_success))
                            EventBus.getDefault().post(manualCloseEvent(order.orderid?.toInt()))//平仓成功，推出主动平仓事件
                            queryHoldOrders()
                            EventBus.getDefault().post(UsdtBuyEvent())
                        }
                )
    }

    /**买涨跌按钮*/
    private fun buy(dir: Int) {
        if (!User.isLogin()) {
            ARouter.getInstance().build("/user/login").navigation()
            return
        }
        // If the balance is not yet known, it is fetched first, and the buy screen opens only after
        // the fetch succeeds.
        if (!MoneyCenter.isBalanceAvailable()) {
            showProgress()
            RetrofitManager.model.getLeftMoney().filterApiError()
                    .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(
                            onError = {
                                hideProgress()
                                showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                            },
                            onNext = {
                                MoneyCenter.init(it.retData.balance, it.retData.freeze)
                                ARouter.getInstance().build("/trade/buy")
                                        .withInt("EXTRA_BUY_DIR", dir)
                                        .navigation()
                                hideProgress()
                            }
                    )
        } else {
            ARouter.getInstance().build("/trade/buy").withInt("EXTRA_BUY_DIR", dir).navigation()
        }
    }

    @Subscribe(threadMode = MAIN)
    fun onLoginEvent(event: LoginEvent) {
        tv_account_balance?.text = "--"
        tv_profit?.text = "--"
        tv_assets_rmb?.text = ""
        onAccountStatusChanged()
    }

    @Subscribe(threadMode = MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        // The one-time dialog flag is cleared so it can appear again for the next account.
        spBuy.remove("spBuy")
        onAccountStatusChanged()
    }

    @Subscribe(threadMode = MAIN)
    fun onRefreshUserEvent(event: RefreshUserEvent) {
        onAccountStatusChanged()
    }

    /** Shows the service dialog once after the first purchase of a logged-in user. */
    @Subscribe(threadMode = MAIN)
    fun onBuyEvent(event: BuyEvent) {
        if (TextUtils.isEmpty(spBuy.getString("spBuy")) && User.isLogin()) {
            ServicepDialog(context).show()
            spBuy.put("spBuy", "spBuy")
        }
    }

    @Subscribe(threadMode = MAIN)
    fun onRefreshCouponEvent(event: RefreshCouponEvent) {
        bg_pop_zj.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = MAIN)
    fun onCloseOrderEvent(event: CloseOrderEvent) {
        queryHoldOrders()
        // The panel is opened by simulating a tap on the handle.
        if (!rl_order_container.isShowing()) rl_order_handle.callOnClick()
    }

    private fun showOrderGuide(orders: List<Order>) {
        if (orders.size > 1) {
            val key = "multiple_order"
            // Shown at most once per install, and only when there are two or more orders.
            if (!Hawk.contains(key)) {
                MultipleOrderGuideDialog(context).show()
                Hawk.put(key, true)
            }
        }
    }

    @Subscribe(threadMode = MAIN)
    fun onAssetsChangedEvent(event: AssetsChangedEvent) {
        queryAssets()
        queryHoldOrders()
    }

    @Subscribe(threadMode = MAIN)
    fun onShowZdConfigEvent(event: ShowZdConfigEvent) {
        chartFragment.showZdTab()
    }

    @Subscribe(threadMode = MAIN)
    fun onShowOrderEvent(event: ShowOrderEvent) {
        if (!rl_order_container.isShowing()) rl_order_handle.callOnClick()
    }

    @Subscribe(threadMode = MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        quote_view.onProfitLossSettingChanged()
        tv_today_profit_scale.setTextColor(ColorService.getProfitColor())
        tv_today_loss_scale.setTextColor(ColorService.getLossColor())
        // The long and short backgrounds follow the profit and loss colours.
        if (ColorService.isProfitRedGreenLoss()) {
            sb_buy_long.setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
            sb_buy_short.setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
        } else {
            sb_buy_long.setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
            sb_buy_short.setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
        }
        view_scale.onProfitLossSettingChanged()
        // The chart fragment is only notified once its view exists.
        if (chartFragment.isViewPrepared) {
            chartFragment.onProfitLossSettingChanged()
        }
    }

    @Subscribe(threadMode = MAIN)
    fun onUpdateOrderEvent(event: UpdateOrderEvent) {
        setChartOrder(event.order)
    }

    private val pageChangeListener = object : BaseOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            view_marker.setCurrent(position)
            val orders: ArrayList<Order>? = FundService.get().cachedOrders
            // Positions past the end of the cached list are ignored.
            if (orders != null && position <= orders.size - 1) {
                setChartOrder(orders[position])
            }
        }
    }

    /**
     * The auth callback can fire off the main thread, so it posts the view update to the UI thread.
     */
    private val authSuccessCallback: () -> Unit = TradeFragmentAuthSuccessCallback(this)

    internal fun onAccountStatusChanged() {
        if (User.isLogin()) {
            ib_regist_hint.gone()
            btn_recharge.show()
            queryAssets()
            queryHoldOrders()
        } else {
            if (!isUnderReview()) {
                ib_regist_hint.show()
            }
            tv_account_balance.text = "--"
            tv_profit.text = "--"
            tv_assets_rmb.text = ""
            tv_coupon_hint.gone()
            setChartOrder(null)
        }
        syncOrdersView()
    }

    private fun syncOrdersView() {
        val orders: ArrayList<Order>? = FundService.get().cachedOrders
        if (!User.isLogin() || orders.isNullOrEmpty()) {
            view_empty_order.show()
            view_pager.gone()
            view_marker.gone()
        } else {
            view_empty_order.gone()
            view_pager.show()
            view_marker.show()
        }
    }

    /**
     * Data is refreshed only once the view exists, and assets and orders only for a logged-in
     * user.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (isViewPrepared && User.isLogin()) {
            queryAssets()
            queryHoldOrders()
        }
        loadRate()
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        loadRate()
        onAccountStatusChanged()
    }

    @Subscribe(threadMode = MAIN)
    fun getBuyAndSell(event: BuyAndSellEvent) {
        // The two percentages are complementary: 62 shows 62% and 38%.
        tv_today_profit_scale.text = event.rate.toString() + "%"
        tv_today_loss_scale.text = (100 - event.rate).toString() + "%"
        view_scale.setProgress(event.rate)
    }

    @Subscribe(threadMode = MAIN)
    fun OpenPricesUI(event: OpenPriceEvent) {
        val marquee = Marquee(event.nickname, event.url, event.open_amount, event.open_amount, event.bs_flag)
        if (!isUnderReview()) {
            context.runOnUiThread { view_marquee.animShow(marquee) }
        }
    }

    /**
     * Refreshes the balance from the assets query; the positions listener then follows.
     */
    private fun queryAssets() {
        if (!User.isLogin()) return
        TradeClient.api.queryAssets()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    val account = it.info ?: return@subscribeBy
                    tv_account_balance.text = account.balance.toYuan(2).toPlainString()
                })
    }

    @SuppressLint("SetTextI18n")
    override fun onPositionsChanged(balance: BigDecimal?, totalProfitAndLoss: BigDecimal?, totalAssets: BigDecimal?) {
        val account: Account? = FundService.get().cachedAccount
        // The balance comes from the cached account, not the balance argument.
        if (account == null) {
            tv_account_balance.text = "--"
            tv_coupon_hint.gone()
        } else {
            tv_account_balance.text = account.balance.toYuan(2).toPlainString()
            tv_coupon_hint.showElseGone(TradeFragmentOnPositionsChangedCouponCheck(account))
        }

        if (totalProfitAndLoss == null) {
            tv_profit?.text = "--"
            tv_profit?.setTextColor(ContextCompat.getColor(context, R.color.ds_second_level_text))
            tv_assets_rmb.text = ""
        } else {
            showProfit(totalProfitAndLoss, TradeFragmentOnPositionsChangedProfitCheck(totalProfitAndLoss))
        }
    }

    /**
     * Shows the floating profit with a "+" for zero and gains, the neutral colour for zero and the
     * profit or loss colour otherwise, and its RMB value when the rate is known.
     */
    private fun showProfit(totalProfitAndLoss: BigDecimal, isProfit: () -> Boolean) {
        if (totalProfitAndLoss >= BigDecimal(0)) {
            tv_profit?.text = "+" + totalProfitAndLoss.toYuan().toFormatString("0.00")
        } else {
            tv_profit?.text = totalProfitAndLoss.toYuan().toFormatString("0.00")
        }
        tv_profit?.setTextColor(
                if (totalProfitAndLoss.toDouble() == 0.0) {
                    ContextCompat.getColor(context, R.color.ds_second_level_text)
                } else {
                    ColorService.getProfitOrLossColor(isProfit)
                }
        )

        val r = rate
        if (r == null) {
            tv_assets_rmb.text = ""
        } else {
            // For example, a profit of 10 at a rate of 7.1 shows as "≈ ¥ 71.00".
            val rmb = (totalProfitAndLoss.toDouble() * r).toYuan(2).toPlainString()
            val ssb = SpannableStringBuilder("≈ ¥ $rmb")
            ssb.setSpan(StyleSpan(Typeface.BOLD), 2, ssb.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_assets_rmb.text = ssb
        }
    }

    /**
     * The chart shows an order only while the order panel is open; a closed panel clears it.
     */
    private fun setChartOrder(order: Order?) {
        if (rl_order_container.isShowing()) {
            chartFragment.setOrder(order)
        } else {
            chartFragment.setOrder(null)
        }
    }

    /**
     * Removes what initView and lazyload registered with the long-lived services.
     */
    override fun onDestroy() {
        view_pager?.removeOnPageChangeListener(pageChangeListener)
        view_marquee?.clearAnimation()
        TradeClient.unregisterAuthSuccessCallback(authSuccessCallback)
        FundService.get().unregisterOnPositionsListener(this)
        super.onDestroy()
    }

    /**
     * Each price push updates the order pages and the floating profit of the held orders.
     */
    @Subscribe(threadMode = MAIN)
    fun onPriceEvent(event: DataPriceEvent) {
        priceEvent = event
        MoneyCenter.setLatestPx(event)
        event.data?.let { javaOrderAdapter.updateQuote(it) }
        updateTotal()
    }

    /**
     * Sums the profit of the held orders at the last pushed prices (Calc.calcProfitAndLoss with
     * coupons filtered) and shows it. Nothing changes before a price push or while logged out or
     * without orders.
     */
    private fun updateTotal() {
        val event = priceEvent ?: return
        val orders = MoneyCenter.getOrderList()
        if (!User.isLogin() || orders.isNullOrEmpty()) return
        // The holder is read by the colour check when it runs.
        val totalProfitAndLoss = Ref.ObjectRef<BigDecimal>()
        totalProfitAndLoss.element = Calc.calcProfitAndLoss(event, orders, true)
        showProfit(totalProfitAndLoss.element, TradeFragmentUpdateTotalCheck(totalProfitAndLoss))
    }

    @Subscribe(threadMode = MAIN)
    fun onMoneyEvent(event: MoneyEvent) {
        if (MoneyCenter.isBalanceAvailable()) {
            tv_account_balance.text = MoneyCenter.getBalance().toDouble().toString()
            tv_ye.text = MoneyCenter.getGrants().toDouble().toString() + "USDT"
        } else {
            tv_account_balance.text = "--"
            tv_ye.text = "--"
        }
    }

    /**
     * No-op while logged out; "1" asks for the USDT orders (the simulated tab asks for "3").
     */
    private fun queryHoldOrders() {
        if (!User.isLogin()) return
        RetrofitManager.model.onAllOrders("1").filterApiError()
                .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = TradeFragmentQueryHoldOrdersErrorHandler,
                        onNext = {
                            if (!User.isLogin())
                                return@subscribeBy
                            MoneyCenter.setOrderList(it.retData.toOrderList())
                            onGetOrders(MoneyCenter.getOrderList())
                        }
                )
    }

    @Subscribe(threadMode = MAIN)
    fun onOrdersUpdateEvent(event: OrdersUpdateEvent) {
        queryHoldOrders()
    }

    /**
     * The empty/visible state is synced first and the marker reset to page 0 to match the adapter
     * reattached below. The chart keeps its order if it has one, else takes the first.
     */
    private fun onGetOrders(orders: List<Order>?) {
        syncOrdersView()
        view_marker.setCount(orders?.size ?: 0)
        view_marker.setCurrent(0)
        if (orders.isNullOrEmpty()) {
            setChartOrder(null)
        } else {
            if (chartFragment.getOrder() == null) {
                setChartOrder(orders.firstOrNull())
            }
            showOrderGuide(orders)
        }
        javaOrderAdapter.updateData(orders)
        view_pager.adapter = javaOrderAdapter
        updateTotal()
    }
}
