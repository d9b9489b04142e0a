/*
 * Builds a screen that spends vouchers on a long or short BTC order. A coupon picker (rg_coupon),
 * a count control (tc_view) and a take-profit slider (sv_take_profit) each feed
 * notifyBenchmarkChanged, which recomputes the profit labels and the take-profit line on a child
 * chart. loadData fetches coupon data, initData fills the picker, and couponTypeChanged copies the
 * chosen coupon's limits into the controls. Price events received while the fragment is started
 * replace quote and trigger the same recompute. Submit requires login and, the first time,
 * acceptance in a risk dialog, which is remembered in SPUtils storage.
 */
package rwp.trade.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.app.showShortToast
import ai.rrr.rwp.base.widget.RiskDialog
import ai.rrr.rwp.chart.charts.TakeProfitLineData
import ai.rrr.rwp.chart.fragments.ProfitLossChartFragment
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.Coupon
import ai.rrr.rwp.http.bean.CouponBuy
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.Counponinfo
import ai.rrr.rwp.socket.model.CouponSummary
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.GToast
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.ws.event.PriceEvent

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.kingja.loadsir.core.LoadService
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_coupon_buy.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.im.export.ImMarkerFragment
import rwp.trade.R
import rwp.trade.export.BuyEvent
import rwp.user.export.isLogin

class CouponBuyFragment : BaseFragment() {

    private var counponinfo: Counponinfo? = null
    private var counponinfos: List<Counponinfo>? = null//代金券列表
    /**
     * The selected coupon. It is set from the first entry when data loads and replaced in
     * couponTypeChanged. It stays unset when the user is logged out or the list is empty, which is
     * why readers check isInitialized.
     */
    lateinit var coupon: Coupon
    lateinit var couponBuy: CouponBuy
    private var couponSummaries: List<CouponSummary>? = null // 交易用券汇总列表
    /**
     * The setter refreshes the labels, the button and the totals only once the view is prepared.
     * initView calls syncView itself after assigning the value from the arguments.
     */
    var isBuyLong = false
        set(value) {
            field = value
            if (!isViewPrepared)
                return
            syncView()
            notifyBenchmarkChanged()
        }
    private var loadService: LoadService<Any>? = null

    private var quote: Quote? = null
    private var symbol = "btc"

    private var amountList: ArrayList<String> = arrayListOf()
    /**
     * A non-empty value under key "spBuyDialog" means the risk dialog was confirmed, so later
     * submits go straight to buy.
     */
    val spBuyDialog: SPUtils = SPUtils("spBuyDialog")
    /**
     * Accepts a quote only when its symbol equals symbol. It moves to the UI thread because
     * notifyBenchmarkChanged updates views.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                activity?.runOnUiThread {
                    if (response.symbol == symbol) {
                        quote = response
                        notifyBenchmarkChanged()
                    }
                }
            }
        }
    }

    /**
     * Created on first use with symbol "btc". The same instance is placed in fl_content and
     * receives takeProfitLineData.
     */
    private val chartFragment by lazy {
        val fragment = ProfitLossChartFragment()
        fragment.dynamicCategory = false
        fragment.symbol = symbol
        fragment
    }
    override fun getLayoutId() = R.layout.fragment_coupon_buy
    override fun initView() {
        super.initView()
        // The IM child is added only when the container is empty, so a recreated fragment whose
        // child manager restored it does not get a second copy.
        if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_im, ImMarkerFragment.newInstance(1, "lxkf2")).commitAllowingStateLoss()
        }
        // Direction 2 in the arguments means long. Any other value, or missing arguments, means
        // short.
        isBuyLong = arguments?.getInt("EXTRA_BUY_DIR") == 2
        // Called directly so the views match the direction even when the setter returned early.
        syncView()
        rg_coupon.onCheckedChangeListener = { group, checkedId -> couponTypeChanged() }
        tc_view.apply {
            valueChangedBlock = {
                notifyBenchmarkChanged()
            }
        }
        // This starting value is overwritten by the coupon's limits in couponTypeChanged.
        sv_take_profit.value = 50
        sv_take_profit.valueChangedBlock = {
            notifyBenchmarkChanged()
        }
        btn_submit.setOnClickListener {
            if (!User.isLogin) {
                ARouter.getInstance().build("/user/login").navigation()
                return@setOnClickListener
            }
            // The first purchase goes through openRiskDialog, whose confirm button calls buy.
            // Later purchases call buy directly.
            if (TextUtils.isEmpty(spBuyDialog.getString("spBuyDialog")))
                openRiskDialog()
            else
                buy()

        }
        initChart()
        // lazyload calls loadData too. Each successful load rebuilds amountList and the picker.
        loadData()

    }

    override fun lazyload() {
        super.lazyload()
        loadData()
    }

    private fun initChart() {
        // Using replace rather than add keeps a single chart in fl_content if initView runs again.
        childFragmentManager.beginTransaction().replace(R.id.fl_content, chartFragment).commitAllowingStateLoss()
    }

    private fun loadData() {
        if (User.isLogin) {
            // Coupon data is fetched only for logged-in users. Errors are shown as a toast, and the
            // subscription ends on ON_DESTROY.
            RetrofitManager.model.couponBuy()
                    .filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
                if (it.isApiExcetion()) {
                    if (!TextUtils.isEmpty(it.message)) {
                        showLongToast(it.message)
                    }
                } else {
                    showLongToast(getString(R.string.network_error))
                }
                    }, onNext = {
                couponBuy = it.retData
                // No coupon left: coupon stays unset, so buy() reports insufficient coupons.
                if (couponBuy.coupons.isEmpty()) return@subscribeBy
                coupon = couponBuy.coupons[0]
                initData()
            })

        }
    }

    private fun initData() {
        // A fresh list, so a reload does not append to the old amounts.
        amountList = arrayListOf<String>()

        for (coupon in couponBuy.coupons) {
            // Picker values are coupon_amount_e2 as text, for example "500". couponTypeChanged
            // parses them back to Int to find the coupon.
            amountList.add(coupon.coupon_amount_e2.toString() + "")
        }
        rg_coupon.setNewData(amountList)
        // Applies the picker's current value to the controls before the optional preselection
        // below.
        couponTypeChanged()
        arguments?.apply {
            // Preselects the amount equal to coupontype from the arguments; for example, 500.0
            // matches "500". With no match, the picker keeps its value.
            val coupontype = getDouble("coupontype", 0.0)
            for (string in amountList) {
                if (string.toDouble() == coupontype) {
                    rg_coupon.setCurrentValue(string)
                    break
                }
            }
        }

    }

    //同步由于买多和买空变化而需要调整的view
    private fun syncView() {

        // Long uses the profit colour and short the loss colour. The button gradients swap with
        // isProfitRedGreenLoss, so long is red when profit is red and green otherwise.
        if (isBuyLong) {
            tv_predict_profit_label.text = "行情每涨"
            tv_predict_profit_usdt_label.setTextColor(ColorService.getProfitColor())
            btn_submit.text = resources.getString(R.string.buy_long)
            if (ColorService.isProfitRedGreenLoss()) {
                btn_submit.setBackgroundResource(R.drawable.shape_bg_gradient_red)

            } else {
                btn_submit.setBackgroundResource(R.drawable.shape_bg_gradient_green)
            }
        } else {
            tv_predict_profit_label.text = "行情每跌"
            tv_predict_profit_usdt_label.setTextColor(ColorService.getLossColor())
            btn_submit.text = resources.getString(R.string.buy_short)
            if (ColorService.isProfitRedGreenLoss()) {
                btn_submit.setBackgroundResource(R.drawable.shape_bg_gradient_green)
            } else {
                btn_submit.setBackgroundResource(R.drawable.shape_bg_gradient_red)
            }
        }
    }

    //代金券改变时改变券的张数和最大最小值
    @SuppressLint("SetTextI18n")
    private fun couponTypeChanged() {
        if (rg_coupon.getValue() != null) {
            // parseInt throws on text that is not an integer.
            val amount = Integer.parseInt(rg_coupon.getValue()!!)
            // The last coupon with a matching amount wins. With no match, coupon keeps its
            // previous value.
            for (couponinfo in couponBuy.coupons) {
                if (couponinfo.coupon_amount_e2 == amount) {
                    coupon = couponinfo
                }
            }

            tv_lever.text = coupon.lever + resources.getString(R.string.bei)
            // A max_spratio of "0" pins the slider to max_force_spratio, with min, max and value
            // all equal. Otherwise the slider spans min_spratio to max_spratio and starts at the
            // top; for example, 20 and 80 give a value of 80.
            if ("0" != coupon.max_spratio) {
                sv_take_profit.min = Integer.parseInt(coupon.min_spratio)
                sv_take_profit.max = Integer.parseInt(coupon.max_spratio)
                sv_take_profit.value = Integer.parseInt(coupon.max_spratio)
            } else {
                sv_take_profit.min = Integer.parseInt(coupon.max_force_spratio)
                sv_take_profit.max = Integer.parseInt(coupon.max_force_spratio)
                sv_take_profit.value = Integer.parseInt(coupon.max_force_spratio)

            }
            notifyBenchmarkChanged()
            // With coupons left, the count ranges from 1 to nums and starts at 1. With none, it is
            // pinned at 0, which buy rejects.
            if (Integer.parseInt(coupon.nums) > 0) {
                val i: Int = if (Integer.parseInt(coupon.nums) > 10) {
                    1
                } else {
                    1
                }
                tc_view.max = Integer.parseInt(coupon.nums)
                tc_view.value = i
                tc_view.min = 1
            } else {
                tc_view.value = 0
                tc_view.min = 0
                tc_view.max = 0
            }
        }


    }

    //根据各项的值刷新数据
    @SuppressLint("SetTextI18n")
    fun notifyBenchmarkChanged() {
        // Callers include the direction setter, the listeners and price events, any of which can
        // fire before the views exist, after they are destroyed, or before coupon is loaded.
        if (!isViewPrepared || isViewDestroyed || !this::coupon.isInitialized) return
        tv_coupon?.text = coupon.nums
        val amount = coupon.coupon_amount_e2
        val lever = Integer.parseInt(coupon.lever)
        val takeProfitScale = sv_take_profit?.value ?: return
        // Total equals count × amount / lever, scaled by the slider percent unless the slider is
        // unset. For example, 2 × 500 / 10 × 50/100 gives 50.
        var takeProfitBtcAmount: Double = if (sv_take_profit.isNoSettingValue(takeProfitScale)) {
            (tc_view.value * amount).toDouble() / lever
        } else {

            (tc_view.value * amount).toDouble() / lever * (sv_take_profit.value.toDouble() / 100)
        }

        // The total goes through toYuan(-1) and then btc2usdt, using the latest quote price
        // converted by angle2yuan.
        val yuan = takeProfitBtcAmount.toYuan(-1)
        val takeProfitUsdtAmount = Calc.btc2usdt(yuan.toDouble(), angle2yuan(quote?.latestPx).toDouble())

        tv_predict_profit.text = calcOnePointProfitValue()
        tv_total_predict_profit.text = takeProfitUsdtAmount.toFormatString("#.##")
        // An unset slider shows 100, matching the unscaled total computed above.
        tv_take_profit_label.text = if (sv_take_profit.isNoSetting()) "100" else sv_take_profit.value.toString()
        tv_count.text = tc_view.value.toString()
        tv_coupon_count.text = amount.toYuan(2).toPlainString()

        val currentPrice = quote?.latestPx
        // The chart line is drawn only when take profit is set and a price is known. Otherwise any
        // earlier line is cleared.
        if (!sv_take_profit.isNoSetting() && currentPrice != null) {
            val takeProfitPrice = Calc.calcTakeProfitPrice(
                    isBuyLong,
                    currentPrice,
                    sv_take_profit.value,
                    lever,
                    0.0
            )
            // The price is truncated toward zero to an Int for the chart line.
            val takeProfit = takeProfitPrice.toDouble().toInt()
            chartFragment.takeProfitLineData = TakeProfitLineData(takeProfit, takeProfitUsdtAmount)
        } else {
            chartFragment.takeProfitLineData = null
        }
    }


    /**
     * 计算一个点的盈利值
     */
    private fun calcOnePointProfitValue(): CharSequence {
        // Count × coupon amount through toYuan(-1), with no lever or take-profit scaling. For
        // example, count 2 and amount 500 pass 1000.
        val amount = coupon.coupon_amount_e2
        return ((tc_view.value * amount).toYuan(-1).toFormatString("#.##"))
    }

    private fun buy() {
        // An unset coupon (logged out or no coupons) or a zero count stops before any request.
        if (!this::coupon.isInitialized || tc_view.value == 0)
            showLongToast("券数量不足")
        else {
            showProgress()

            // Sends "2" for long and "1" for short, "0" for an unset take profit or else the
            // slider percent, the picker amount divided by 100 (for example, "500" sends "5.0"),
            // and the count. On success it hides the progress, posts BuyEvent, and finishes the
            // activity with RESULT_OK.
            RetrofitManager.model.createOrder(
                    coupon.lever, "2",
                    if (isBuyLong) "2" else {
                        "1"
                    }, "", "",
                    if (sv_take_profit.isNoSetting()) "0" else "" + sv_take_profit.value, "" + rg_coupon.getValue()!!.toDouble() / 100, "" + tc_view.value, "2", "BTC"
            )
                    .filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
                hideProgress()
                if (it.isApiExcetion()) {
                    // API errors with an empty message show no toast.
                    if (!TextUtils.isEmpty(it.message)) {
                        showLongToast(it.message)
                    }
                } else {
                    // Non-API failures show a generic network error.
                    showLongToast(getString(R.string.network_error))
                }

            }, onNext = {
                hideProgress()
                GToast.getInsance().show(getString(R.string.buy_success), activity)
                EventBus.getDefault().post(BuyEvent(null))
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()

            })
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)

    fun onPriceEvent(event: PriceEvent) {
        // Replaces quote without the symbol check done in quoteResponseHandler.
        quote = event.toQuote()
        notifyBenchmarkChanged()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so prices are missed while the fragment is
        // stopped. The first event after a restart refreshes the totals.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun openRiskDialog() {
        // Requires an attached activity.
        val dialog = RiskDialog(activity!!)
        //加载dialog的布局
        dialog.onCreateView()
        //绑定布局
        dialog.setUiBeforShow()

        // Outside taps cannot close the dialog. Only cancel or a checked confirm dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        //1.为dialog的控件 添加事件
        dialog.agreed.setOnClickListener(View.OnClickListener {

        })
        //2.取消的点击事件
        dialog.cancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss()

        })
        //3.确定的点击事件
        dialog.confirm.setOnClickListener(View.OnClickListener {
            // The agreement box must be checked before buying.
            if (dialog.agreed.isChecked) {
                dialog.dismiss()

                buy()
                // Saved after buy starts, so the flag is stored whatever the order's result, and
                // later submits skip the dialog.
                spBuyDialog.put("spBuyDialog", "spBuyDialog")

            } else {
                showShortToast("请您勾选同意《风险提示书》后再开始交易")
            }
        })

    }

}
