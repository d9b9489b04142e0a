/*
 * Runs the simulated-trading home screen as a fragment. It shows the balance and grants, long and
 * short buy buttons, a chart child fragment and a collapsible panel that pages through the held
 * orders. queryHoldOrders fetches orders through Retrofit and stores them in MoneyCenter.
 * onGetOrders then refreshes the pager, the page marker and the order shown on the chart, while
 * page selection reads FundService.cachedOrders. initView wires the views and registers the
 * positions listener. lazyload registers EventBus, the socket push handler and the auth callback.
 * onDestroy unregisters the positions listener and the auth callback.
 */
package rwp.home

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.isShowing
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.BaseOnPageChangeListener
import ai.rrr.rwp.chart.fragments.ChartFragment
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.Activity
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.Marquee
import ai.rrr.rwp.socket.model.News
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.ws.event.BuyAndSellEvent
import ai.rrr.rwp.socket.ws.event.CloseOrderEvent
import ai.rrr.rwp.socket.ws.event.OpenPriceEvent
import ai.rrr.rwp.socket.ws.event.PriceEvent
import ai.rrr.rwp.socket.ws.event.SnapshotEvent

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.orhanobut.hawk.Hawk
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.math.BigDecimal

import kotlinx.android.synthetic.main.fragment_simulation_trade.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.ThreadMode.MAIN

import rwp.fund.export.AssetsChangedEvent
import rwp.fund.export.FundService
import rwp.fund.export.MoneyCenter
import rwp.fund.export.MoneyEvent
import rwp.fund.export.OnPositionsListener
import rwp.fund.export.get
import rwp.profile.export.ActivitiesDialog
import rwp.profile.export.ProfitLossSettingEvent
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

@Route(path = "/home/simulationIndex")
class SimulationTradeFragment : BaseFragment(), OnPositionsListener{
    override fun getLayoutId(): Int = R.layout.fragment_simulation_trade

    private var quote: Quote? = null
    private var rate: Double? = null

    /**
     * Preferences file holding the "spBuy" flag; once set, onBuyEvent stops showing the service
     * dialog, and onLogoutEvent clears it.
     */
    val spBuy = SPUtils("spBuy")
    val spBuyDialog = SPUtils("spBuyDialog")

    var mBuyDir = 1

    override fun initView() {
        super.initView()
        // Grants are shown here without a unit suffix; onMoneyEvent later rewrites this text with
        // "USDT" appended.
        tv_ye.text = MoneyCenter.getGrants().toDouble().toString()
        toolbar.setNavigationOnClickListener {onBackPressed()
        }
        iv_avatar.setOnClickListener { Service.showService(activity!!) }
        tv_im_label.setOnClickListener { Service.showService(activity!!) }
        // Tapping the grants amount toggles the funds popup, and btn_pop_zj only hides it.
        tv_ye.setOnClickListener {
            if (bg_pop_zj.visibility == View.VISIBLE)
                bg_pop_zj.visibility = View.GONE
            else
                bg_pop_zj.visibility = View.VISIBLE
        }
        btn_pop_zj.setOnClickListener {
            bg_pop_zj.visibility = View.GONE
        }
        //模拟交易
        btn_simulation.setOnClickListener {
            // Logged-in users go to the simulation main screen and others go to login, and the
            // host activity is finished either way.
            ARouter.getInstance().build(
                if (User.isLogin()) "/rwp/simulationMain"
                else "/user/login"
            ).navigation()
            umengEvent(context,"simulation1")
            activity!!.finish()
        }
        // 充值
        btn_recharge.setOnClickListener {
            // EXTRA_BUY_DIR is fixed at 2, the same value the long button passes to buy().
            ARouter.getInstance().build("/fund/recharge").withInt("EXTRA_BUY_DIR",2).navigation()
            umengEvent(context,"cz1")
        }
        // 注册
        ib_regist_hint.setOnClickListener {
            ARouter.getInstance().build("/account/register_phone").navigation()
            umengEvent(context,"zcyd1")
        }

        // Long buys use direction 2 and short buys use 1; buy() forwards that value unchanged as
        // EXTRA_BUY_DIR.
        sb_buy_long.setOnClickListener {
            buy(2)
            umengEvent(context, "mz")
        }
        sb_buy_short.setOnClickListener {
            buy(1)
            umengEvent(context,"md")
        }

        // Toggles the orders panel and re-queries orders first, so the list is refreshed whether
        // the panel opens or closes.
        rl_order_handle.setOnClickListener {
            queryHoldOrders()
            if (rl_order_container.isShowing()) {
                rl_order_container.gone()
                // Clearing the chart order after hiding the container matters because
                // setChartOrder only passes a real order while the container is visible.
                setChartOrder(null)
                rl_title.show()
                quote_frame.show()
                iv_handle_marker.setImageResource(R.drawable.ic_arrow_top_gray)
                tv_handle_label.text = "点击展开"
            } else {
                iv_handle_marker.setImageResource(R.drawable.ic_arrow_down_gray)
                tv_handle_label.text = "点击收起"
                // Logged-out users get the login screen and the container stays hidden, so the
                // chart order set below resolves to null.
                if (User.isLogin()) rl_order_container.show() else ARouter.getInstance().build("/user/login").navigation()
                val orders = FundService.get().cachedOrders
                // Bounds check: the marker index can point past the cached list once orders
                // shrink, for example current 2 with only 2 orders.
                if (!orders.isNullOrEmpty() && view_marker.current < orders.size) {
                    setChartOrder(orders[view_marker.current])
                }
            }
            umengEvent(context,"cc")
        }
        view_marker.setRadius(SizeUtils.dp2px(3f))
        view_marker.setFocusColor(ContextCompat.getColor(context, R.color.ds_master))
        view_marker.setNoFocusColor(ContextCompat.getColor(context, R.color.ds_unselected))
        view_pager.addOnPageChangeListener(pageChangeListener)
        initChart()
        // Applies the current profit and loss colour scheme once at startup by calling the event
        // handler directly with a fresh event.
        onProfitLossSettingEvent(ProfitLossSettingEvent())

        FundService.get().registerOnPositionsListener(this)

        // While under review, the title bar, bottom buy bar and register hint are hidden.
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
     * Empty body, so rate stays null and onPositionsChanged leaves the RMB estimate blank.
     */
    private fun loadRate() {
    }

    /**
     * Navigates to the main route and finishes the host activity, and is also used for the
     * toolbar's back arrow.
     */
    fun onBackPressed() {
        ARouter.getInstance().build("/rwp/main").navigation(activity)
        umengEvent(context, "simulationBack1")
        activity!!.finish()
    }
    /**
     * Created on first use in onGetOrders; the adapter receives this fragment, whose onCloseOrder,
     * onCloseLimitOrder, onCancelOrderShow and onSetting are public.
     */
    private val javaOrderAdapter: TradePagerJavaAdapter by lazy {
        TradePagerJavaAdapter(context, view_pager, this)
    }

    private fun initChart() {
        // commitAllowingStateLoss lets the transaction go through even after the host state has
        // been saved, instead of throwing.
        childFragmentManager.beginTransaction().replace(R.id.fl_chart, chartFragment).commitAllowingStateLoss()
        ib_full_screen.setOnClickListener { ARouter.getInstance().build("/home/chart").navigation() }
    }

    /**
     * A single chart instance for the fragment's lifetime, so order and colour updates always
     * target the fragment placed in fl_chart.
     */
    private val chartFragment: ChartFragment = ChartFragment()

    /**
     * Subscriptions are registered here rather than in initView, so event handlers only start once
     * lazy loading runs.
     */
    override fun lazyload() {
        super.lazyload()
        EventBus.getDefault().register(this)
        TradeClient.registerNotify(this, RwpCmd.PUSH_PROFIT_MARQUEE, profitMarqueeResponseHandler)
        TradeClient.registerAuthSuccessCallback(authSuccessCallback)
        queryNews()
    }

    /**
     * The profit marquee push is registered for, but its success callback does nothing.
     */
    private val profitMarqueeResponseHandler by lazy {
        object : RwpResponseHandler<Marquee>() {
            override fun onSuccess(command: Int, response: Marquee) {}
        }
    }

    private fun queryNews() {
    }
    private val newsMarqueeResponseHandler by lazy {
        object : RwpResponseHandler<News>() {
            override fun onSuccess(command: Int, response: News) {
                if (!isUnderReview()) {
                    // Socket callbacks update the marquee view through runOnUiThread.
                    context.runOnUiThread { news_marquee.animShow(response) }
                }
            }
        }
    }

    /**
     * Does nothing for an empty list; otherwise the activities are copied into an ArrayList so
     * they can go into the dialog's Bundle as a Serializable.
     */
    private fun showActivities(activities: List<Activity>) {
        if (activities.isEmpty()) return
        val dialog = ActivitiesDialog()
        val args = Bundle()
        args.putSerializable("activities", ArrayList(activities))
        dialog.arguments = args
        dialog.show(childFragmentManager)
    }

    /**
     * Asks for confirmation first; the confirm block dismisses the dialog and only then sends the
     * close request.
     */
    fun onCloseOrder(order: Order, isFollowOrder: Boolean) {
        val dialog = CloseOrderConfirmDialog(context, order, isFollowOrder, "").apply {
            confirmBlock = {
                dismiss()
                closeOrder(order)
            }
        }
        dialog.show()
    }

    /**
     * Cancels a pending limit order. On success it toasts, reloads orders and posts UsdtBuyEvent
     * so listeners refresh balances.
     */
    fun onCloseLimitOrder(order: Order) {
        showProgress()
        // filterApiError feeds server-side failures into onError, where isApiExcetion separates
        // them from network errors.
        val flowable = RetrofitManager.model.closeLimitOrder(order.orderid).filterApiError()
        // Binding to ON_DESTROY drops the subscription when the fragment is destroyed, so
        // callbacks no longer reach views after that.
        flowable.bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            if (it.isApiExcetion()) {
                                // API errors show the server message only when it is non-empty;
                                // other errors show the generic network message. Orders are
                                // re-queried in both cases.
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

    /**
     * Same request pattern as onCloseLimitOrder, but success shows no toast and posts no event; it
     * only hides progress and reloads orders.
     */
    fun onCancelOrderShow(order: Order) {
        showProgress()
        val flowable = RetrofitManager.model.calcelOrderShow(order.orderid).filterApiError()
        flowable.bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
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

    /**
     * Hands the order to the trade module's edit screen.
     */
    fun onSetting(order: Order) {
        TradeService.get().showEditOrder(context,order)
        umengEvent(context, "ccxq")
    }
    /**
     * Market-closes an order after the confirm dialog. On success it posts manualCloseEvent with
     * the id converted to Int, which is null when orderid is null, then posts UsdtBuyEvent.
     */
    private fun closeOrder(order: Order) {
        showProgress()
        val flowable = RetrofitManager.model.closeOrder(
                order.orderid).filterApiError()
        flowable.bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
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
        // When MoneyCenter has no usable balance yet, the remaining-money request must finish
        // before opening the buy screen; on failure the user stays here with a toast.
        if (!MoneyCenter.isBalanceAvailable()) {
            showProgress()
            val flowable = RetrofitManager.model.getLeftMoney().filterApiError()
            flowable.bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY).subscribeBy(
                    onError = {
                        hideProgress()
                        showLongToast(if (it.isApiExcetion())
                            it.message
                        else
                            getString(rwp.user.R.string.network_error))
                    },
                    onNext = {
                        ARouter.getInstance().build("/trade/simulationBuy")
                                .withInt("EXTRA_BUY_DIR", dir)
                                .navigation()
                        hideProgress()
                    }
            )

        } else {
            // Balance already known, so the buy screen opens straight away with the chosen
            // direction.
            ARouter.getInstance().build("/trade/simulationBuy").withInt("EXTRA_BUY_DIR", dir).navigation()
        }
    }

    @Subscribe(threadMode = MAIN)
    fun onLoginEvent(event: LoginEvent) {
        // Safe calls: placeholders are reset before onAccountStatusChanged reloads real values for
        // the new account.
        tv_account_balance?.text = "--"
        tv_profit?.text = "--"
        tv_assets_rmb?.text = ""
        onAccountStatusChanged()
    }

    @Subscribe(threadMode = MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        // Removing both flags lets the first-purchase service dialog appear again after the next
        // login.
        spBuy.remove("spBuy")
        spBuyDialog.remove("spBuyDialog")
        onAccountStatusChanged()
    }

    @Subscribe(threadMode = MAIN)
    fun onRefreshUserEvent(event: RefreshUserEvent) {
        onAccountStatusChanged()
    }

    var firstRegister = false

    /** Shows the service dialog once after the first purchase of a logged-in user. */
    @Subscribe(threadMode = MAIN)
    fun onBuyEvent(event: BuyEvent) {
        // Shows the dialog only when the flag is unset and the user is logged in; writing the flag
        // afterwards keeps it to once.
        if (TextUtils.isEmpty(spBuy.getString("spBuy")) && User.isLogin()){
            var dialog = ServicepDialog(context)
            dialog.show()
            spBuy.put("spBuy","spBuy")
        }

    }
    @Subscribe(threadMode = MAIN)
    fun onRefreshCouponEvent(event: RefreshCouponEvent){
        // A coupon refresh opens the funds popup that tv_ye otherwise toggles.
        bg_pop_zj.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = MAIN)
    fun onCloseOrderEvent(event: CloseOrderEvent) {
        queryHoldOrders()
        // callOnClick only when collapsed, so this opens the panel rather than toggling it shut.
        if (!rl_order_container.isShowing()) rl_order_handle.callOnClick()

    }

    /**
     * Shows the multiple-order guide once per install: only with more than one order, and the Hawk
     * key stops later showings.
     */
    private fun showOrderGuide(orders: ArrayList<Order>) {
        if (orders.isEmpty()) return
        if (orders.size > 1) {
            val key = "multiple_order"
            if (!Hawk.contains(key)) {
                MultipleOrderGuideDialog(context).show()
                Hawk.put(key, true)
            }
        }
    }

    /**
     * Assets changes refresh both the asset figures and the held orders.
     */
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
        // Same open-only guard as onCloseOrderEvent.
        if (!rl_order_container.isShowing()) rl_order_handle.callOnClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        quote_view.onProfitLossSettingChanged()
        tv_today_profit_scale.setTextColor(ColorService.getProfitColor())
        tv_today_loss_scale.setTextColor(ColorService.getLossColor())
        // With red-profit mode the long button takes the red gradient and the short button the
        // green one; the other mode swaps them.
        if (ColorService.isProfitRedGreenLoss()) {
            sb_buy_long.setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
            sb_buy_short.setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
        } else {
            sb_buy_long.setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
            sb_buy_short.setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
        }
        view_scale.onProfitLossSettingChanged()
        // The chart may not have created its views yet, for example during the initView call, so
        // its update is skipped until prepared.
        if (chartFragment.isViewPrepared) {
            chartFragment.onProfitLossSettingChanged()
        }
    }

    @Subscribe(threadMode = MAIN)
    fun onUpdateOrderEvent(event: UpdateOrderEvent) {
        val order = event.order
        // Shows the updated order on the chart, subject to the panel-visible rule in
        // setChartOrder.
        setChartOrder(event.order)
        val orders: ArrayList<Order>? = FundService.get().cachedOrders
        val result = orders?.firstOrNull { it.orderid == order.orderid }

    }

    private val pageChangeListener = object : BaseOnPageChangeListener() {
        // Keeps the marker dot and the chart order in step with the visible page; the position is
        // checked against FundService's cached list before indexing.
        override fun onPageSelected(position: Int) {
            view_marker.setCurrent(position)
            val orders: ArrayList<Order>? = FundService.get().cachedOrders
            if (orders != null && position <= orders.size - 1) {
                setChartOrder(orders[position])
            }
        }
    }

    /**
     * Runs the account refresh through runOnUiThread, since the handler touches views.
     */
    private val authSuccessCallback: () -> Unit = { runOnUiThread { onAccountStatusChanged() } }

    /**
     * Central account refresh. Logged in, it hides the register hint and reloads figures and
     * orders. Logged out, it shows placeholders and clears the chart order. It always re-syncs the
     * order views.
     */
    internal fun onAccountStatusChanged() {
        if (User.isLogin()) {
            ib_regist_hint.gone()
            btn_recharge.show()
            getBuyAndSell()
            queryAssets()
            queryHoldOrders()
        } else {
            // The register hint stays hidden while under review, matching initView.
            if (!isUnderReview()) {
                ib_regist_hint.show()
            }
            tv_account_balance.text = "--"
            tv_profit.text = "--"
            tv_assets_rmb.text = ""
            setChartOrder(null)
        }
        syncOrdersView()
    }

    private fun syncOrdersView() {
        val orders: ArrayList<Order>? = FundService.get().cachedOrders
        // The empty placeholder shows when logged out or when FundService's cache is null or
        // empty; this reads that cache, not the list just passed to onGetOrders.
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

    override fun onHiddenChanged(hidden: Boolean) {
        // Skips refreshing when the view is not prepared yet; orders and assets are fetched only
        // for logged-in users.
        if (isViewPrepared) {
            getBuyAndSell()
            if (User.isLogin()){
                queryAssets()
                queryHoldOrders()
            }
        }
        loadRate()
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        loadRate()
        // Every resume triggers a full account refresh, including an orders request when logged
        // in.
        onAccountStatusChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun getBuyAndSell() {

    }

    @Subscribe(threadMode = MAIN)
    fun getBuyAndSell(event: BuyAndSellEvent) {
        // The two labels split 100 percent: a rate of 62 shows "62%" up and "38%" down, and the
        // scale bar is set to 62.
        tv_today_profit_scale.text = event.rate.toString() + "%"
        tv_today_loss_scale.text = (100 - event.rate).toString() + "%"
        view_scale.setProgress(event.rate)

    }

    @Subscribe(threadMode = MAIN)
    fun OpenPricesUI(event: OpenPriceEvent) {
        // Turns an open-position push into a marquee entry, using open_amount for both amount
        // arguments; it is not shown while under review.
        val marquee = Marquee(event.nickname, event.url, event.open_amount, event.open_amount, event.bs_flag)
        if (!isUnderReview()) {
            context.runOnUiThread { view_marquee.animShow(marquee) }
        }
    }

    private fun queryAssets() {
    }

    @SuppressLint("SetTextI18n")
    override fun onPositionsChanged(balance: BigDecimal?, totalProfitAndLoss: BigDecimal?, totalAssets: BigDecimal?) {
        Log.d("will","onPositionsChanged")
        val account: Account? = FundService.get().cachedAccount
        if (account == null) {
            tv_account_balance.text = "--"
        } else {
            tv_account_balance.text = account.balance.toYuan(2).toPlainString()
        }

        if (totalProfitAndLoss == null) {
            tv_profit?.text = "--"
            tv_profit?.setTextColor(ContextCompat.getColor(context, R.color.ds_second_level_text))
            tv_assets_rmb.text = ""
        } else {
            // Zero and positive totals get a "+" prefix, so zero renders as "+0.00" but keeps the
            // neutral colour set below.
            if (totalProfitAndLoss >= BigDecimal(0)) {
                tv_profit?.text="+" + totalProfitAndLoss.toYuan().toFormatString("0.00")
            } else {
                tv_profit?.text = totalProfitAndLoss.toYuan().toFormatString("0.00")
            }
            tv_profit?.setTextColor(
                    if (totalProfitAndLoss.toDouble() == 0.0) {
                        ContextCompat.getColor(context, R.color.ds_second_level_text)
                    } else {
                        // Non-zero totals take the profit colour when positive and the loss colour
                        // when negative, following the user's colour setting.
                        ColorService.getProfitOrLossColor { totalProfitAndLoss.toDouble() > 0 }
                    }
            )

            val r = rate
            if (r == null) {
                tv_assets_rmb.text = ""
            } else {
                // Converts the profit with the exchange rate into a bold "≈ ¥" estimate; it stays
                // blank while rate is null.
                val rmb = (totalProfitAndLoss.toDouble() * r).toYuan(2).toPlainString()
                val ssb = SpannableStringBuilder("≈ ¥ $rmb")
                ssb.setSpan(StyleSpan(Typeface.BOLD), 2, ssb.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_assets_rmb.text = ssb
            }
        }
    }


    /**
     * The chart only displays an order while the orders panel is visible; otherwise it is always
     * cleared.
     */
    private fun setChartOrder(order: Order?) {
        if (rl_order_container.isShowing()) {
            chartFragment.setOrder(order)
        } else {
            chartFragment.setOrder(null)
        }
    }

    override fun onDestroy() {
        // Safe calls because the views may already be gone; the auth callback and positions
        // listener are unregistered before the superclass teardown.
        view_pager?.removeOnPageChangeListener(pageChangeListener)
        view_marquee?.clearAnimation()
        TradeClient.unregisterAuthSuccessCallback(authSuccessCallback)
        FundService.get().unregisterOnPositionsListener(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = MAIN)
    fun onPriceEvent(event: PriceEvent) {
    }

    @Subscribe(threadMode = MAIN)
    fun onSnapshotEvent(event: SnapshotEvent) {
    }

    @Subscribe(threadMode = MAIN)
    fun onMoneyEvent(event: MoneyEvent) {
        Log.d("will-event", "onMoneyEvent")
        // Shows MoneyCenter's balance and grants when a balance is available, and "--" for both
        // otherwise.
        if (MoneyCenter.isBalanceAvailable()) {
            tv_account_balance.text = MoneyCenter.getBalance().toDouble().toString()
            tv_ye.text = MoneyCenter.getGrants().toDouble().toString() + "USDT"
        } else {
            tv_account_balance.text = "--"
            tv_ye.text = "--"
        }
    }

    private fun queryHoldOrders() {
        // Returns immediately when logged out, so no request is made and the cached list stays as
        // it is.
        if (!User.isLogin()) return
        Log.e("will","quering order...")

        // filterApiError routes server errors to onError, which is empty here, so a failed refresh
        // keeps the previous list on screen.
        val flowable = RetrofitManager.model.onAllOrders("3").filterApiError()
        flowable.bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {},
                        onNext = {
                            if (!User.isLogin())
                                return@subscribeBy
                            val newOrders = it.retData
                            MoneyCenter.setOrderList(newOrders.toOrderList())
                            onGetOrders(MoneyCenter.getOrderList())
                            Log.d("will","hahaha:"+ newOrders.toOrderList()[0].spradio.toString())
                            MoneyCenter.getOrderList()[0].spradio
                        }
                )
    }

    /**
     * Any orders update from the trade module simply re-fetches the full list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrdersUpdateEvent(event: OrdersUpdateEvent) {
        queryHoldOrders()
    }

    /**
     * Called after each fetch. It syncs the empty-state views, resets the marker to page 0 and
     * gives the adapter the new list.
     */
    private fun onGetOrders(orders: List<Order>?) {
        syncOrdersView()
        view_marker.setCount(orders?.size ?: 0)
        view_marker.setCurrent(0)
        if (orders.isNullOrEmpty()) {
            setChartOrder(null)
        } else {
            // A chart order already on display is kept across refreshes; only when none is set
            // does the first order take its place.
            if (chartFragment.getOrder() == null) {
                setChartOrder(orders.firstOrNull())
            }
        }
        Log.d("order","list:" + (orders?.size?.toString() ?: "null"))
        javaOrderAdapter.updateData(orders)
        // Reassigning the adapter after updating it makes the pager rebuild from the new list,
        // starting from page 0 like the marker.
        view_pager.adapter = javaOrderAdapter
    }


}
