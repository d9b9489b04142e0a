/*
 * Order-entry screen for buying a USDT contract: the user picks a stake amount and a leverage from
 * the current currency's configured spend table, adjusts stop-loss and take-profit sliders, and
 * submits a market or limit order. Picking an amount runs changeData with the matching lever data,
 * which resets the sliders and feeRate and then calls updateFee. updateFee derives finalRate and
 * dkRate, then calls calculationCommission for the grant-deduction text and notifyBenchmarkChanged
 * for the service charge and total cost. The listeners share inherited state (amount, lever,
 * feeRate, limitBuy, isBuyLong, quote) plus finalRate and mEvent. On submit, the user must be
 * logged in and must confirm the risk dialog once; buy() then checks the balance and the limit
 * price, sends the order, posts buy events and finishes the activity.
 */
package rwp.trade.internal.fragment

import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.app.showShortToast
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.RiskDialog
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.OrderLever
import ai.rrr.rwp.http.bean.Spend
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.formatLatestPxInput
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.GToast
import ai.rrr.rwp.socket.util.toAngle
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.FeeEvent
import ai.rrr.rwp.socket.ws.model.WsRequest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.fragment_usdt_buy.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rwp.fund.export.MoneyCenter
import rwp.profile.export.ProfitLossSettingEvent
import rwp.quote.TradeQuoteViewEvent
import rwp.trade.R
import rwp.trade.export.BuyEvent
import rwp.trade.internal.util.AnimatorUtil
import rwp.trade.internal.view.ForBBJDialog
import rwp.trade.internal.widget.CounterMaxView
import rwp.user.export.UsdtBuyEvent
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

class USDTBuyFragment : BaseUSDTBuyFragment() {

    /**
     * buy() dismisses this dialog on both its failure and success paths, so initView must have
     * created it before any order is sent; openRiskDialog replaces it with a fresh instance each
     * time it runs.
     */
    lateinit var riskDialog: RiskDialog

    override fun getLayoutId(): Int {
        return R.layout.fragment_usdt_buy
    }

    override fun initView() {
        super.initView()
        // Created here so that buy() can still dismiss it when the risk dialog is skipped, which
        // happens once spBuyDialog already holds its flag.
        riskDialog = RiskDialog(activity!!)

        // Sends socket request 1012 for the current currency; the login token is attached only
        // when the request's data is non-null.
        WSClient.send(WsRequest(1012, AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency).apply {
            data?.token = RetrofitManager.token
        })
        tv_ye.text = MoneyCenter.getBalance().toString()
        quote_view.hideMenu()
        quote_view.nowCC = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency

        // The new amount is applied even when the balance is too low; the toast and the shake of
        // the recharge link are only a warning. value.toInt() throws on a non-integer option. The
        // lever list for the amount comes from defaultLeverData, which returns an empty list
        // rather than null when no spend matches.
        rg_money.onCheckedChangeListener = { _, value ->
            this.mMoneyValue = value
            amount = value.toInt()
            Log.d("changeData", "getBalance=${MoneyCenter.getBalance()},amount=${amount}")
            if (isVisible && MoneyCenter.getBalance() < amount) {
                 showShortToast(getString(R.string.balance_not_enough))
                AnimatorUtil.startShakeByProperty(tv_recharge, context)
            }
            changeData(getOrderData(mMoneyValue!!, mLeverValue!!))

            displayLever(amount, defaultLeverData(value)!!)
            notifyBenchmarkChanged()
            updateFee()
        }

        // Lever changes are debounced: a change arriving within 200 ms of the last accepted one is
        // dropped. Only options whose disabled flag is "0" are applied.
        rg_lever.onCheckedChangeListener = { _, value ->
            if (System.currentTimeMillis() - levelFlag > 200) {
                levelFlag = System.currentTimeMillis()
                if ("0" == value.disabled) {
                    Log.e("will-test", "set---value:" + value)
                    this.mLeverValue = value.value

                    // If parsing fails, lever keeps its previous number while mLeverValue already
                    // holds the new string, so the two can disagree.
                    try {
                        lever = Integer.parseInt(value.value)
                        Ex.Log().d("----lever----" + lever)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (!calculationCommission()) {
                        fee_text.text = getString(R.string.txt_zw)
                        appleSwitchButton.visibility = View.GONE
                        appleSwitchButtonDisp.visibility = View.VISIBLE
                    } else {
                        appleSwitchButton.visibility = View.VISIBLE
                        appleSwitchButtonDisp.visibility = View.GONE
                    }
                    updateFee()
                    notifyBenchmarkChanged()

                }


            }
        }

        // Users who are not logged in go to login. The risk dialog is shown until spBuyDialog
        // stores a non-empty flag, which only happens after a confirm with the agreement box
        // checked.
        btn_submit.setOnClickListener {
            if (!User.isLogin()) {
                ARouter.getInstance().build("/user/login").navigation()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(spBuyDialog.getString("spBuyDialog"))) {
                openRiskDialog()
            } else {
                buy()
            }
        }
        tv_recharge.setOnClickListener {
            // Logged-out users are routed to login instead of recharge.
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            umengEvent(context, "cz2")
        }
        tv_zgjl.setOnClickListener {
            // An exception from any step here, including a null config hitting !!, is caught and
            // printed, so no dialog appears.
            try {
                mDialog = ForBBJDialog()
                mDialog!!.setDialog(context, "撮合溢价说明", AppConfigHelper.getConfig(context)!!.neg_text, View.OnClickListener {
                    mDialog!!.dismiss()
                    ARouter.getInstance().build("/profile/common_question").navigation()
                }, View.OnClickListener {
                    mDialog!!.dismiss()
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        initChart()
        loadData()
        tv_left.setOnClickListener { timeButtonClick() }
        tv_center.setOnClickListener { limitButtonClick() }
        tv_baozheng.setOnClickListener {
            AlertDialog.Builder(context).setView(R.layout.dialogtips)
                    .setNegativeButton("知道了")
                    .show()
        }
        fee_text.setOnClickListener {
            var v = View.inflate(context, R.layout.dialog_zj, null)
            (v.findViewById(R.id.tv_content) as TextView).text = "赠金作用：可用于抵扣" + AppConfigHelper.getConfig(context)!!.grant_limit_rate + "%交易手续费\n" + "如何获取：当前可通过邀请好友和模拟交易赚取赠金"
            AlertDialog.Builder(context).setView(v)
                    .setNegativeButton("知道了")
                    .show()
        }
        // Sets the initial switch state; unlike the lever listener, nothing is changed when a
        // deduction does apply.
        if (!calculationCommission()) {
            fee_text.text = getString(R.string.txt_zw)
            appleSwitchButton.visibility = View.GONE
            appleSwitchButtonDisp.visibility = View.VISIBLE
        }
        // The take-profit/stop-loss block is shown only when the config's show_tp_sl equals 1.
        if (AppConfigHelper.getConfig(context)!!.show_tp_sl == 1) {
            v_show_zyzs.visibility = View.VISIBLE
        } else {
            v_show_zyzs.visibility = View.GONE
        }
    }

    /**
     * Switches to market mode. The active tab is red for a long order and green for a short one,
     * and the price counter gives way to tv_right.
     */
    override fun timeButtonClick() {
        tv_right.visibility = View.VISIBLE
        tv_add.visibility = View.GONE
        tv_left.setTextColor(resources.getColor(R.color.white))
        tv_center.setTextColor(resources.getColor(R.color.tit_gray))
        limitBuy = false
        if (isBuyLong) {
            tv_left.setBackgroundResource(R.drawable.icon_j_left_red)
        } else {
            tv_left.setBackgroundResource(R.drawable.icon_j_left_green)
        }
        tv_center.setBackgroundResource(R.drawable.icon_j_right_gray)
        updateFee()
        notifyBenchmarkChanged()

    }

    /**
     * Switches to limit mode. The price counter is seeded with the quote's formatted latest price,
     * and each edit recomputes the benchmark figures.
     */
    override fun limitButtonClick() {
        tv_right.visibility = View.GONE
        tv_add.visibility = View.VISIBLE
        tv_left.setTextColor(resources.getColor(R.color.tit_gray))
        tv_center.setTextColor(resources.getColor(R.color.white))
        limitBuy = true
        if (isBuyLong) {
            tv_center.setBackgroundResource(R.drawable.icon_j_right_red)
        } else {
            tv_center.setBackgroundResource(R.drawable.icon_j_right_green)
        }
        tv_left.setBackgroundResource(R.drawable.icon_j_left_gray)
        tv_add.setGoodsNumber(quote?.formatLatestPxInput())
        tv_add.setUpdateGoodsNumberListener(object : CounterMaxView.UpdateGoodsNumberListener {
            override fun updateGoodsNumber(it: String) {
                Ex.Log().d("------价格是--1111--" + it)
                notifyBenchmarkChanged()
            }

        })
        updateFee()
        notifyBenchmarkChanged()
    }

    /**
     * Each sync returns the screen to market mode.
     */
    override fun syncView() {
        super.syncView()
        timeButtonClick()
        updateFee()
    }

    /**
     * Time of the last accepted lever change in milliseconds; because it starts at 0, the first
     * change always passes the 200 ms check.
     */
    var levelFlag = 0L
    /**
     * A null orderLever is ignored. Any missing field hits !! and throws; the catch then leaves
     * both sliders cleared and only partly configured.
     */
    fun changeData(orderLever: OrderLever?) {
        try {
            if (orderLever != null) {
                sv_take_profit.clear()
                sv_stop_loss.clear()


                feeRate = orderLever?.order_fee?.toDouble()!!
                setFeeText(tv_sxf, orderLever.desc?.describe!!, orderLever.desc?.red!!, orderLever.desc?.line!!)
                sv_take_profit.max = orderLever.order_tp_ratio?.max!!
                sv_take_profit.min = orderLever.order_tp_ratio?.min!!
                // Stop-loss is capped at the percentage of the stake left after a fee of feeRate ×
                // lever. Example: feeRate 0.001 and lever value 50 give 100 × (1 − 0.05) = 95, so
                // the max becomes min(order_sl_ratio.max, 95).
                val mostPlayRate = (100 * (1 - feeRate * orderLever.value.toDouble())).toInt()
                sv_stop_loss.max = Math.min(orderLever.order_sl_ratio?.max!!, mostPlayRate)
                sv_stop_loss.min = orderLever.order_sl_ratio?.min!!
                // Both sliders default to their configured maxima. When max_sl_open or max_tp_open
                // is 1, the slider is switched open and its value becomes -1.
                sv_take_profit.value = orderLever.order_tp_ratio?.max!!
                sv_stop_loss.value = orderLever.order_sl_ratio?.max!!

                if (orderLever.max_sl_open == 1) {
                    sv_stop_loss.setOpen(true)
                    sv_stop_loss.value = -1
                } else {
                    sv_stop_loss.setOpen(false)
                }

                if (orderLever.max_tp_open == 1) {
                    sv_take_profit.setOpen(true)
                    sv_take_profit.value = -1
                } else {
                    sv_take_profit.setOpen(false)
                }

                // Publishes this lever's profit/loss limits to AppConfigHelper.
                AppConfigHelper.setProfitMaxAndMin(orderLever)

                // Rechecks the grant deduction, because feeRate has just changed.
                if (!calculationCommission()) {
                    fee_text.text = getString(R.string.txt_zw)
                    appleSwitchButton.visibility = View.GONE
                    appleSwitchButtonDisp.visibility = View.VISIBLE
                } else {
                    appleSwitchButton.visibility = View.VISIBLE
                    appleSwitchButtonDisp.visibility = View.GONE
                }
                updateFee()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initData() {

        // Lists the stake amounts of the current currency and preselects the second one when more
        // than one exists. A missing spend config or an unset mMoneyValue/mLeverValue throws, and
        // the exception is caught and printed.
        var cc = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        try {
            var spends = AppConfigHelper.spend!!.spend.get(cc)!! as List<Spend>
            var values = mutableListOf<String>()

            spends.forEach {
                values.add(it.spend_order)
            }
            rg_money.setNewData(values.toList())
            if (values.size > 1) {
                rg_money.setCurrentValue(spends.get(1).spend_order)
            }
            changeData(getOrderData(mMoneyValue!!, mLeverValue!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows how much of the fee the grant money can cover; false when no deduction applies.
     */
    @SuppressLint("SetTextI18n")
    fun calculationCommission(): Boolean {
        // cost is the fee amount × lever × feeRate, and maxRate is the share of it the grants can
        // pay. Example: amount 100, lever 10, feeRate 0.001 give cost 1.0; grants of 0.5 give
        // maxRate 0.5.
        var cost = amount * lever * feeRate
        var maxRate = MoneyCenter.getGrants() / cost

        // Catches a zero or negative cost before grants/cost can produce an infinity or NaN that
        // would reach the later branches.
        if (cost <= 0 || maxRate <= 0) {
            fee_text.text = getString(R.string.txt_zw)
            return false
        } else if (AppConfigHelper.getConfig(context)!!.grant_limit_rate == 0 || MoneyCenter.getGrants() <= 0 || maxRate < 0.01) {
            return false
        } else if (maxRate * 100 >= AppConfigHelper.getConfig(context)!!.grant_limit_rate) {
            fee_text.text = "使用" + Math.ceil(AppConfigHelper.getConfig(context)!!.grant_limit_rate * cost) / 100 + "赠金抵扣" + AppConfigHelper.getConfig(context)!!.grant_limit_rate + "%手续费"

        } else {
            // Otherwise the covered percentage is floored. With grants of 0.5: 50% < 80, so the
            // text shows ceil(50 × 1.0)/100 = 0.5. A floor of 0 means no deduction.
            val maxRates = Math.floor(maxRate * 100).toInt()
            if (maxRates == 0) {
                return false
            } else {
                fee_text.text = "用" + Math.ceil(maxRates * cost) / 100 + "赠金抵扣" + maxRates + "%手续费"
            }

        }
        Log.d("calculationCommission", "${finalRate} ${lever} ${feeRate} calculationCommission:")

        return true
    }


    /**
     * An empty counter counts as a price of 0.0; non-numeric text throws NumberFormatException.
     */
    override fun getLimitNumber(): Double {
        if (TextUtils.isEmpty(tv_add.goodsNumber)) {
            return 0.0
        }
        return tv_add.goodsNumber.toDouble()
    }

    /**
     * Reward (positive) or premium (negative) from updateFee. The market-order total cost
     * subtracts it from amount.
     */
    var finalRate: Float = 0f


    /**
     * Does nothing until the view is prepared and while it is destroyed, because listeners can
     * fire outside that window.
     */
    @SuppressLint("SetTextI18n")
    override fun notifyBenchmarkChanged() {
        // 手续费
        Log.d("core", "notifyBenchmarkChanged")
        if (!isViewPrepared || isViewDestroyed) {
            return
        } else {
            val localFeeRate = feeRate
            val localPreFee = preFeeRate
            // A positive preFeeRate marks a discount. It is scaled by 1/10000 before use, while
            // feeRate is used as is.
            val isHui = localPreFee > 0
            // 优惠徽章
            dsb_hui.showElseGone { isHui }

            // 服务费

            val ssb = SpannableStringBuilder()
            ssb.append(Calc.calcServiceCharge(amount, lever, localFeeRate).toFormatString("#.##"))
            if (isHui) {
                ssb.append("(").append(Calc.calcServiceCharge(amount, lever, localPreFee.toDouble() / 10000).toFormatString("#.##")).append(")")
                // Strikes through the bracketed pre-discount charge, from the "(" to the end of
                // the text.
                ssb.setSpan(StrikethroughSpan(), ssb.indexOf("("), ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tv_service_charge?.text = ssb

            // Limit orders show the bare amount; market orders show amount − finalRate, so a
            // negative finalRate (a premium) raises the total.
            if (limitBuy) {
                tv_total_cost?.text = "${(amount.toDouble()).toBigDecimalFormatString("0.00")}"
            } else {
                tv_total_cost?.text = "${(amount - finalRate).toDouble().toBigDecimalFormatString("0.00")}"
            }


            // 跌幅金额
            val stopLossAmount = amount.toDouble() * (sv_stop_loss.value.toDouble() / 100)

            // 涨幅金额
            val takeProfitAmount = amount.toDouble() * (sv_take_profit.value.toDouble() / 100)

            quote?.latestPx
        }
    }

    /**
     * Returns "--" when no quote is present; otherwise amount.toAngle() × lever / latestPx,
     * formatted to at most two decimals.
     */
    override fun calcOnePointProfitValue(): String? {
        return quote?.run {
            val latestPx = latestPx.toDouble()
            // 1点收益
            (amount.toAngle() * lever * 1 / latestPx).toBigDecimalFormatString("#.##")
        } ?: "--"
    }

    /**
     * updateFee returns early while this is null, leaving finalRate and dkRate unchanged.
     */
    var mEvent: FeeEvent? = null

    /** The order's coupon_type: "1" a cash order, "3" a simulated one (SimulationBuyActivity). */
    private val couponType: String get() = arguments?.getString("coupon_type") ?: "1"

    /**
     * Checks the balance before any progress indicator is shown; a failure dismisses the risk
     * dialog and shakes the recharge link.
     */
    fun buy() {
        if (!MoneyCenter.isBalanceAvailable() || MoneyCenter.getBalance() < amount) {
            riskDialog.dismiss()
            showLongToast(getString(R.string.balance_not_enough))
            AnimatorUtil.startShakeByProperty(tv_recharge, activity)
            return
        }
        showProgress()
        var cc = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        Log.e("will-test", "杠杆：" + lever.toString())

        if (limitBuy) {
            quote?.run {
                // latestPx is divided by 100 before the comparison. Example: latestPx 650000 gives
                // 6500. A limit of 6900 is a gap of about 0.062 and is rejected; 6800 is about
                // 0.046 and passes.
                val latestPrice = this.latestPx.toDouble() / 100
                val diff = (getLimitNumber() - latestPrice) / latestPrice
                Log.d("will", "latestPrice:" + latestPrice + ",limit:" + getLimitNumber() + ",gap:" + diff)

                if (diff > 0.05 || diff < -0.05) {
                    hideProgress()
                    showLongToast("设置价格幅度不能超过现价5%")
                    return
                }
            }


            // Direction is "2" for long and "1" for short. An unset stop-loss or take-profit is
            // sent as "0". The limit price goes in as a string, and the deduction switch maps to
            // "1" when checked and "2" otherwise.
            val flowable = RetrofitManager.model.createLimitOrder(lever.toString(), couponType, if (isBuyLong) "2" else "1", amount.toString(), if (sv_stop_loss.isNoSetting()) "0" else sv_stop_loss.value.toString(), if (sv_take_profit.isNoSetting()) "0" else sv_take_profit.value.toString(), "", "" + getLimitNumber(), "", if (appleSwitchButton.isChecked) {
                "1"
            } else {
                "2"
            }, cc)
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            flowable.subscribeBy(
                    onError = {
                        hideProgress()
                        if (it.isApiExcetion()) {
                            if (!TextUtils.isEmpty(it.message)) {
                                showLongToast(it.message)
                            }
                        } else {
                            showLongToast(getString(R.string.network_error))

                        }
                    },
                    onNext = {
                        hideProgress()
                        val retMsg = it.optString("retMsg")
                        if (!TextUtils.isEmpty(retMsg)) {
                            showLongToast(retMsg)
                        } else {
                            showLongToast(getString(R.string.buy_limit_success))
                        }
                        riskDialog.dismiss()
                        EventBus.getDefault().post(UsdtBuyEvent())
                        EventBus.getDefault().post(BuyEvent(null))
                        context.setResult(Activity.RESULT_OK)
                        context.finish()
                    }
            )
        } else {
            // Same parameter mapping as the limit order, except the price argument is empty.
            val flowable = RetrofitManager.model.createOrder(lever.toString(), couponType, if (isBuyLong) "2" else "1", amount.toString(), if (sv_stop_loss.isNoSetting()) "0" else sv_stop_loss.value.toString(), if (sv_take_profit.isNoSetting()) "0" else sv_take_profit.value.toString(), "", "", if (appleSwitchButton.isChecked) {
                "1"
            } else {
                "2"
            }, cc)
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            flowable.subscribeBy(
                    onError = {
                        hideProgress()
                        if (it.isApiExcetion()) {
                            if (!TextUtils.isEmpty(it.message)) {
                                showLongToast(it.message)
                            }
                        } else {
                            showLongToast(getString(R.string.network_error))

                        }
                    },
                    onNext = {
                        hideProgress()

                        GToast.getInsance().show(getString(R.string.buy_success), context)
                        riskDialog.dismiss()
                        getBalance()
                        EventBus.getDefault().post(UsdtBuyEvent())
                        EventBus.getDefault().post(BuyEvent(null))
                        context.setResult(Activity.RESULT_OK)
                        context.finish()
                    }
            )
        }


    }


    /**
     * Returns the lever list of the spend whose spend_order equals value, or an empty list when
     * none matches. A missing spend config or currency entry throws through !!.
     */
    fun defaultLeverData(value: String = "1"): List<OrderLever>? {
        var cc = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        var spends = AppConfigHelper.spend!!.spend.get(cc)!! as List<Spend>

        for (spend in spends) {
            if (value == spend.spend_order) {
                return spend.order_lever
            }
        }
        return emptyList()
    }


    /**
     * Only runs for logged-in users. It reinitialises MoneyCenter's balance, freeze, grants and
     * back_commition from the server response.
     */
    fun getBalance() {
        if (User.isLogin()) {
            RetrofitManager.model.getLeftMoney()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(
                            onNext = {
                                MoneyCenter.init(it.retData.balance.toDouble(), it.retData.freeze.toDouble(), it.retData.grants.toDouble(), it.retData.back_commition.toDouble())
                            }
                    )
        }

    }


    /**
     * Holds the premium explanation dialog so that its button listeners can dismiss it.
     */
    private var mDialog: ForBBJDialog? = null
    /**
     * Read from MoneyCenter when the fragment is constructed; updateFee later replaces it with
     * buyrate/100 × amount × lever.
     */
    var dkRate: Float = MoneyCenter.getRate().toFloat()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeeEvent(event: FeeEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        // Forwards the profit/loss setting change to the quote view.
        quote_view.onProfitLossSettingChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTradeQuoteViewEvent(event: TradeQuoteViewEvent) {
        // The currency is refreshed before the new quote is assigned, so the view reads the quote
        // under the current currency.
        quote_view?.let {
            it.nowCC = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        }
        quote_view?.let {
            it.quote = event.quote
        }
    }


    /**
     * Limit mode hides the premium label and returns without recomputing finalRate, since the
     * limit total cost ignores it.
     */
    fun updateFee() {
        if (limitBuy) {
            tv_zgjl.visibility = View.GONE
            return
        }
        if (mEvent == null) return
        tv_zgjl.visibility = View.VISIBLE
        // Longs use up_rate and shorts use down_rate. A zero rate hides the label and zeroes
        // finalRate.
        if (isBuyLong) {
            if (mEvent!!.up_rate == 0f) {
                tv_zgjl.visibility = View.GONE
                finalRate = 0f
            } else {
                // Rounded to two decimals. Example: up_rate 0.0005, amount 100, lever 10 give 0.5
                // × 100 = 50, so rat is 0.5.
                var rat = Math.round(mEvent!!.up_rate * amount * lever * 100f).toFloat() / 100f

                tv_zgjl.visibility = View.VISIBLE
                finalRate = AnimatorUtil.formatDouble2(rat)
            }
            if (mEvent!!.up_rate > 0) {
                tv_zgjl.text = "合约奖励(USDT)：" + finalRate.toDouble().toBigDecimalFormatString("0.00")
            } else {
                // A negative rate is labelled as a premium, and the minus sign is stripped from
                // the shown value.
                tv_zgjl.text = "合约溢价(USDT)：" + finalRate.toDouble().toBigDecimalFormatString("0.00").replace("-", "")
            }
        } else {
            if (mEvent!!.down_rate == 0f) {
                tv_zgjl.visibility = View.GONE
                finalRate = 0f
            } else {
                var rat = Math.round(mEvent!!.down_rate * amount * lever * 100f).toFloat() / 100f

                tv_zgjl.visibility = View.VISIBLE
                finalRate = AnimatorUtil.formatDouble2(rat)
            }
            if (mEvent!!.down_rate > 0) {
                tv_zgjl.text = "合约奖励(USDT)：" + finalRate.toDouble().toBigDecimalFormatString("0.00")
            } else {
                tv_zgjl.text = "合约溢价(USDT)：" + finalRate.toDouble().toBigDecimalFormatString("0.00").replace("-", "")
            }
        }


        dkRate = AnimatorUtil.formatDouble2(mEvent!!.buyrate / 100f * amount * lever)
        // The Boolean result is ignored here, so the deduction switch keeps the visibility it had
        // before.
        calculationCommission()
        notifyBenchmarkChanged()
    }

    /**
     * Builds a fresh dialog on every call; onCreateView and setUiBeforShow must run before show().
     */
    fun openRiskDialog() {
        try {
            riskDialog = RiskDialog(activity!!)
            riskDialog.apply {
                onCreateView()
                setUiBeforShow()
                setCanceledOnTouchOutside(false)
                show()
                agreed.setOnClickListener { }
                cancel.setOnClickListener { riskDialog.dismiss() }
                // Confirm places the order only when the agreement box is checked, then stores the
                // flag that lets later submits skip this dialog. The flag is stored even when
                // buy() stops at its balance check.
                confirm.setOnClickListener {
                    if (riskDialog.agreed.isChecked) {
                        buy()
                        spBuyDialog.put("spBuyDialog", "spBuyDialog")
                    } else {
                        showShortToast("请您勾选同意《风险提示书》后再开始交易")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
