/*
 * Drives a leveraged USDT buy form. It shows the balance, fills the amount and leverage selectors
 * from the cached spend config, and switches between market and limit ordering. Price pushes
 * arrive over EventBus only between onStart and onStop; they replace quote, which also seeds the
 * default limit price. initView wires the listeners and calls loadData, which fetches the app
 * config when none is cached and then calls initData. The direction setter, both sliders,
 * limit-price edits and price events all end in notifyBenchmarkChanged, which redraws the fee and
 * total-cost lines.
 */
package rwp.trade.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.OrderLever
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.formatLatestPx
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.toAngle
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.ws.event.PriceEvent

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bbj.framework.utils.BBJSpUtils
import com.blankj.utilcode.util.SPUtils
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.fragment_usdt_buy.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.fund.export.MoneyCenter
import rwp.quote.CategoryService
import rwp.trade.R
import rwp.trade.internal.model.MoneyConfig
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

import widget.ActionSheetDialog

abstract class BaseUSDTBuyFragment : BaseFragment() {
    val spBuyDialog: SPUtils = SPUtils("spBuyDialog")
    /**
     * Integer rate that is divided by 10000 before use, so 5 becomes 0.0005. feeRate, by contrast,
     * is already a fraction and is passed to Calc as is.
     */
    protected var preFeeRate: Int = 0
    protected var quote: Quote? = null
    /**
     * The view check lets this be assigned before the views exist without touching null synthetic
     * views. Once views are ready, each assignment restyles the submit button and recomputes the
     * fee line.
     */
    var isBuyLong: Boolean = false
        set(value) {
            field = value
            if (!isViewPrepared) return
            syncView()
            notifyBenchmarkChanged()
        }
    protected var limitBuy: Boolean = false
    protected var lever: Int = 0
    protected var amount: Int = 0
    protected var mMoneyValue: String? = "1"
    protected var mLeverValue: String? = "25"
    protected var feeRate: Double = 0.0

    /**
     * Read once from CategoryService when the fragment is constructed, and not refreshed anywhere
     * here.
     */
    protected var symbol: String = CategoryService.symbol

    /**
     * Delivered on the main thread so it can update views directly. It only arrives while the
     * fragment is registered in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPriceEvent(event: PriceEvent) {
        quote = event.toQuote()
        notifyBenchmarkChanged()
    }

    override fun onStart() {
        super.onStart()
        // Registration must stay paired with the unregister in onStop, because EventBus rejects a
        // second register of the same subscriber.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    override fun getLayoutId(): Int = R.layout.fragment_usdt_buy

    override fun initView() {
        super.initView()
        rg_lever.showIcon(true)
        tv_ye.text = MoneyCenter.getBalance().toDouble().toString()
        // Only 2 selects long; a missing bundle gives null, which is not 2, so the default is
        // short. syncView runs explicitly next in case the setter returned early before the view
        // was prepared.
        isBuyLong = arguments?.getInt("EXTRA_BUY_DIR") == 2
        syncView()
        sv_take_profit.takeProfit = true
        sv_stop_loss.takeProfit = false
        sv_take_profit.valueChangedBlock = {
            notifyBenchmarkChanged()
        }
        sv_stop_loss.valueChangedBlock = {
            notifyBenchmarkChanged()
        }

        tv_recharge.setOnClickListener {
            // Sends logged-out users to login instead of recharge.
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            umengEvent(context, "cz2")
        }
        // lazyload also calls loadData, so initData must tolerate being called more than once.
        loadData()
        tv_left.setOnClickListener {
            timeButtonClick()
        };
        tv_center.setOnClickListener {
            limitButtonClick()
        };

        tv_baozheng.setOnClickListener {
            AlertDialog.Builder(context)
                    .setView(R.layout.dialogtips)
                    .setNegativeButton("知道了")
                    .show()
        }
    }


   /**
    * Market mode shows tv_right, hides the price input, emphasises the left tab with the bold
    * colour and 16sp against 14sp, and clears limitBuy.
    */
   open fun timeButtonClick() {
        tv_right.visibility = View.VISIBLE
        tv_add.visibility = View.GONE
        tv_left.setTextColor(resources.getColor(R.color.tit_bold_gray));
        tv_center.setTextColor(resources.getColor(R.color.tit_gray));
        tv_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tv_center.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        limitBuy = false
    }

   open fun limitButtonClick() {
        tv_right.visibility = View.GONE
        tv_add.visibility = View.VISIBLE
        tv_left.setTextColor(resources.getColor(R.color.tit_gray));
        tv_center.setTextColor(resources.getColor(R.color.tit_bold_gray));
        tv_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv_center.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        limitBuy = true
        // Prefills the limit price with the latest formatted quote, or null when no price has
        // arrived yet. Every later edit recomputes the fee line.
        tv_add.setGoodsNumber(quote?.formatLatestPx())//自己设置默认值
        tv_add.setUpdateGoodsNumberListener {
            Ex.Log().d("------价格是--1111--" + it)
            notifyBenchmarkChanged()
        }

    }

    /**
     * An action-sheet alternative to the two tabs that applies the same mode state and also
     * relabels tv_left.
     */
    protected  fun showSelect() {
        ActionSheetDialog(mActivity as Context).builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem("市价", ActionSheetDialog.SheetItemColor.Blue, object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(it: String) {
                tv_right.visibility = View.VISIBLE
                tv_add.visibility = View.GONE
                tv_left.text = "市价"
                limitBuy = false
                val drawable1 = resources.getDrawable(R.drawable.down)
                // setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized
                // to its minimum dimensions first.
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight())
                tv_left.setCompoundDrawables(null, null, drawable1, null)
            }
        }).addSheetItem("限价", ActionSheetDialog.SheetItemColor.Blue, object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(it: String) {
                tv_right.visibility = View.GONE
                tv_add.visibility = View.VISIBLE
                tv_left.text = "限价"
                limitBuy = true
                val drawable1 = resources.getDrawable(R.drawable.down)
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight())
                tv_left.setCompoundDrawables(null, null, drawable1, null)
                tv_add.setGoodsNumber(quote?.formatLatestPx())//自己设置默认值
                tv_add.setUpdateGoodsNumberListener {
                    Ex.Log().d("------价格是--1111--" + it)
                    notifyBenchmarkChanged()
                }
            }
        }).show()
    }

    override fun lazyload() {
        super.lazyload()

        loadData()
    }

    protected fun loadData() {
        if (AppConfigHelper.getConfig(context) == null) {
            // The config request runs from LoadSir's reload callback on rl_content. On success it
            // caches retData when present and calls initData even when retData is null. On failure
            // the error state stays available for another retry, and the ON_DESTROY binding drops
            // the request if the fragment dies first.
            loadService = LoadSir.getDefault().register(rl_content, Callback.OnReloadListener {
                loadService?.showLoading()
                RetrofitManager.model.getAppConfig()
                        .filterApiError()
                        .bindUntilEvent(this@BaseUSDTBuyFragment, Lifecycle.Event.ON_DESTROY)
                        .subscribeBy(
                                onError = {
                                    loadService?.showError()
                                },
                                onNext = {
                                    if (it.retData != null) {
                                        AppConfigHelper.setConfig(it.retData!!, context)
                                    }
                                    initData()
                                    loadService?.showSuccess()

                                }
                        )
            })
        } else {
            initData()
        }
    }

    /**
     * Only the first occurrence of red and of line is styled, and only when each is non-empty and
     * present. For example, with desc "Fee 2 (3)" and line "(3)", the strike covers indices 6 to
     * 9.
     */
    protected fun setFeeText(textView: TextView, desc: String, red: String, line: String) {
        // 手续费
        val spannableString = SpannableString(desc)
        if (!TextUtils.isEmpty(red) && desc.contains(red)) {
            val indexRed = desc.indexOf(red)
            val foregroundColorSpan = ForegroundColorSpan(Color.rgb(255, 0, 0))
            spannableString.setSpan(foregroundColorSpan, indexRed, indexRed + red.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (!TextUtils.isEmpty(line) && desc.contains(line)) {
            val lineSpan = StrikethroughSpan()
            spannableString.setSpan(lineSpan, desc.indexOf(line), desc.indexOf(line) + line.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        textView.text = spannableString
    }

    open fun initData() {

        val cc =
                AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency

        try {
            val spendOrder =
                    mutableListOf<String>().apply {
                        // A missing spend config or currency entry throws on !!. The catch below
                        // then leaves rg_money as it was.
                        AppConfigHelper.spend!!.spend[cc]!!.forEach {
                            add(it.spend_order)
                        }
                    }
            rg_money.setNewData(spendOrder.toList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun init() {

    }

    protected fun initChart() {

    }

    open fun syncView() {
        if (isBuyLong) {
            tv_submit.text = resources.getString(R.string.buy_long)

            // When profit is shown as red, long uses red and short uses green; otherwise the
            // colours swap.
            if (ColorService.isProfitRedGreenLoss()) {
                btn_submit.setBackgroundResource(R.drawable.shape_btn_buy_bg_red)
            } else {
                btn_submit.setBackgroundResource(R.drawable.shape_btn_buy_bg_green)
            }
        } else {
            tv_submit.text = resources.getString(R.string.buy_short)
            if (ColorService.isProfitRedGreenLoss()) {
                btn_submit.setBackgroundResource(R.drawable.shape_btn_buy_bg_green)
            } else {
                btn_submit.setBackgroundResource(R.drawable.shape_btn_buy_bg_red)
            }
        }
    }

    open fun displayLever(amount: Int, leverList: List<OrderLever>) {
        if (leverList.size > 5) {
            // This writes a shared static in MoneyConfig and never resets it, so it remains 4 even
            // after a later list of five or fewer.
            MoneyConfig.DefaultLCount = 4
        }
        rg_lever.setNewData(leverList)

        // Restores the leverage saved under "last_set_lever", but only when it equals the value of
        // an entry whose disabled field is "0".
        val lastLever = BBJSpUtils.getString(context, "last_set_lever", "");
        Log.e("will-test", "lastLever:" + lastLever)
        if (!TextUtils.isEmpty(lastLever)) {
            leverList.forEach {
                if (it.disabled == "0") {
                    if (lastLever == it.value) {

                        rg_lever.setCurrentValue(it)
                        lever = it.value.toInt()
                        Log.e("will-test", "lastLever:" + lastLever)
                        // Because forEach is inline, this returns from displayLever itself and
                        // skips the fallback to setLargestLever.
                        return

                    }
                }
            }
        }
        setLargestLever(leverList)
    }

    /**
     * Picks the last enabled entry in list order, so it is the largest only when the list is
     * ascending. For values 10, 20 and 50 with 50 disabled, it picks 20. A non-numeric value makes
     * toInt throw.
     */
    fun setLargestLever(leverList: List<OrderLever>) {

        var lastLever: OrderLever? = null;
        leverList.forEach {
            if (it.disabled == "0") {
                lastLever = it;
            }
        }
        lastLever?.let {
            rg_lever.setCurrentValue(it)
            lever = it.value.toInt()
            Log.d("will-test", "setLargestLever:" + it.value)
        }


    }

    @SuppressLint("SetTextI18n")
    open fun notifyBenchmarkChanged() {
        Log.d("core", "notifyBenchmarkChanged")
        // Lets price events and slider callbacks arrive before the view exists or after it is torn
        // down without touching views.
        if (!isViewPrepared || isViewDestroyed) return

        // Local snapshots keep the main fee and the bracketed fee computed from the same values
        // within one pass.
        val rate = feeRate

        val localPreFee = preFeeRate

        // The dsb_hui badge is visible only while a preferential rate exists.
        dsb_hui.showElseGone { localPreFee > 0 }

        SpannableStringBuilder().apply {

            // The current fee comes first, formatted to at most two decimals.
            append(Calc.calcServiceCharge(amount, lever, rate).toFormatString("#.##"))

            if (localPreFee > 0) {
                append("(");
                // For example, preFeeRate 20 becomes a rate of 0.002. The formatted main fee
                // contains no "(", so indexOf below finds the appended bracket, and the strike
                // runs from it to the end.
                val calcServiceCharge = Calc.calcServiceCharge(amount, lever, (localPreFee / 10000.0))
                append(calcServiceCharge.toFormatString("#.##"));

                append(")");
                // strike through the bracketed preferential fee
                setSpan(
                        StrikethroughSpan(),
                        this.indexOf("("),
                        this.length,
                        SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        }.also { tv_service_charge?.text = it }

        // The total cost shown is just the raw amount, with no fee added.
        tv_total_cost?.text = "" + amount

        val valueOfBuyUpPriceLimit = amount * (sv_stop_loss.value / 100.0)

        val valueOfBuyDownPriceLimit = amount * (sv_take_profit.value / 100.0)


        val positionForce =
                quote?.let { it.latestPx }


    }


    open fun calcOnePointProfitValue(): String? {

        // Returns amount.toAngle() times lever, divided by the latest price and formatted to at
        // most two decimals, or "--" until a quote has arrived.
        return quote?.let {

            val calc = amount.toAngle() * lever
            (calc * 1.0 / it.latestPx).toBigDecimalFormatString("#.##")
        } ?: "--"
    }

    open fun queryAssets() {
        // Skipped for guests. The result is discarded here and the request is dropped on destroy.
        if (!User.isLogin()) return
        TradeClient.api.queryAssets()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy()
    }


    open fun getLimitNumber(): Double {
        return if (TextUtils.isEmpty(tv_add.getGoodsNumber())) 0.0 else tv_add.getGoodsNumber().toDouble();
    }

    /**
     * Set only when loadData registers with LoadSir, so every use goes through ?.
     */
    protected var loadService: LoadService<Any>? = null

    /**
     * 跟货币做比较
     */
    fun getOrderData(moneyValue: String = "1", leverValue: String = "10"): OrderLever? {

        // Unlike initData, this does not catch the exception that !! throws when the spend config
        // or the currency entry is missing.
        val cc =
                AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency

        AppConfigHelper.spend!!.spend[cc]!!.forEach {
            // The first entry whose spend_order matches decides the outcome. It returns the lever
            // with the same value, or null without looking at later entries.
            if (moneyValue == it.spend_order) {
                // 直接从他子集里获取杠杆说
                it.order_lever.forEach { lever ->
                    if (leverValue == lever.value) {
                        return lever
                    }
                }
                return null
            }
        }
        return null
    }

}
