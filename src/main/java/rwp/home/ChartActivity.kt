/*
 * Shows a landscape chart screen for the symbol held in CategoryService, with live quotes, a
 * recent-trades list, buy/sell sentiment and buttons that open the buy screen. onCreate builds the
 * views, registers one quote handler for three socket commands, asks for a snapshot, then loads
 * sentiment and trade detail. The trade list's loading, empty and error states come from a LoadSir
 * service wrapped around its RecyclerView. EventBus registration spans onStart to onStop, so
 * colour-scheme events repaint the buy buttons only while the screen is visible.
 */
package rwp.home

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.chart.fragments.ChartFragment
import ai.rrr.rwp.chart.widget.ChartQuoteView
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showEmptyOnlyText
import ai.rrr.rwp.design.showErrorOnlyText
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.TradeDetail
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.fund.export.FundService
import rwp.fund.export.get
import rwp.profile.export.ProfitLossSettingEvent
import rwp.quote.CategoryService
import rwp.user.export.isLogin

@Route(path = "/home/chart")
class ChartActivity : BaseActivity() {
    /**
     * Set in initView after setContentView, so every use goes through ?. and does nothing while it
     * is still null.
     */
    private var loadService: LoadService<*>? = null

    /**
     * The pattern has no date part, so each trade row shows only hour and minute.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("HH:mm")

    /**
     * Built once, on first use in initView, with landscape set to true in its arguments.
     */
    private val chartFragment by lazy {
        ChartFragment().apply {
            arguments = Bundle().apply {
                putBoolean("landscape", true)
            }
        }
    }

    /**
     * One handler serves quote pushes, other-category pushes and snapshot replies. The symbol is
     * compared on the UI thread when each quote arrives, so quotes for any symbol other than the
     * current CategoryService.symbol are dropped.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                context.runOnUiThread {
                    if (CategoryService.symbol == response.symbol) {
                        findViewById<ChartQuoteView>(R.id.chart_quote_view).quote = response
                    }
                }
            }
        }
    }

    private val adapter by lazy {
        object : BaseQuickAdapter<TradeDetail, BaseViewHolder>(R.layout.chart_item_trade_detail) {
            override fun convert(helper: BaseViewHolder?, item: TradeDetail) {
                helper?.setText(R.id.tv_time, dateFormat.format(Date(item.time.toMillisecond())))
                // The test uses the raw price before toYuan: a price of 999 is shown with four
                // decimals, and 1000 with two.
                if (item.price < 1000) {
                    helper?.setText(R.id.tv_price, item.price.toYuan(4).toPlainString())
                } else {
                    helper?.setText(R.id.tv_price, item.price.toYuan(2).toPlainString())
                }
                // Only bsflag 2 gets the buy-long label and the profit colour; every other value,
                // 1 included, falls to buy-short.
                helper?.setText(R.id.tv_label, resources.getString(if (item.bsflag == 2) R.string.buy_long else R.string.buy_short))
                helper?.setTextColor(R.id.tv_label, ColorService.getProfitOrLossColor { item.bsflag == 2 })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) // 全屏
        setContentView(R.layout.activity_chart)
        initView()
        // All three registrations must precede the snapshot request below, because its reply
        // arrives as GET_SNAPSHOT through this same handler rather than through the empty
        // subscribeBy.
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE_OTHER_CATEGORY, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.api.getSnapshot(CategoryService.symbol).subscribeBy()
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // initView has already applied the current colours by calling the handler directly, so
        // events missed while stopped are not needed to set them at creation.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // commitNow attaches the chart fragment synchronously, before the rest of the view setup
        // runs.
        supportFragmentManager.beginTransaction().replace(R.id.fl, chartFragment).commitNow()

        findViewById<LinearLayout>(R.id.ll_buy_long).setOnClickListener { buy(2) }
        findViewById<LinearLayout>(R.id.ll_buy_short).setOnClickListener { buy(1) }
        findViewById<TextView>(R.id.btn_more).setOnClickListener {
            ARouter.getInstance().build("/trade/transaction_details").navigation()
        }
        // Passes a fresh event only to run the colour logic now; the handler reads ColorService,
        // not the event.
        onProfitLossSettingEvent(ProfitLossSettingEvent())

        findViewById<RecyclerView>(R.id.rc_flow).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@ChartActivity.adapter
        }

        // Reload after an error or empty state retries only the trade list, not the sentiment or
        // snapshot requests.
        loadService = LoadSir.getDefault().register(findViewById<RecyclerView>(R.id.rc_flow), Callback.OnReloadListener { getTradeDetail() })
    }

    private fun loadData() {
        getBuyAndSell()
        getTradeDetail()
    }

    /**
     * Always asks for the first 20 trades of the current symbol, with page and count sent as
     * strings.
     */
    private fun getTradeDetail() {
        loadService?.showLoading()
        val params = JSONObject().apply {
            put("page", "1")
            put("count", "20")
            put("symbol", CategoryService.symbol)
        }
        TradeClient.api.getTradeDetail(params).filterApiError().bindUntilEvent(this@ChartActivity, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = { loadService?.showErrorOnlyText() },
                onNext = { resp ->
                    val list = resp.info?.datas ?: arrayListOf()
                    if (list.isEmpty()) {
                        loadService?.showEmptyOnlyText()
                    } else {
                        adapter.setNewData(list)
                        loadService?.showSuccess()
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        // When isProfitRedGreenLoss is true, long gets red and short gets green; otherwise the two
        // are swapped.
        if (ColorService.isProfitRedGreenLoss()) {
            findViewById<LinearLayout>(R.id.ll_buy_long).setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
            findViewById<LinearLayout>(R.id.ll_buy_short).setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
        } else {
            findViewById<LinearLayout>(R.id.ll_buy_long).setBackgroundResource(R.drawable.shape_bg_gradient_green_round)
            findViewById<LinearLayout>(R.id.ll_buy_short).setBackgroundResource(R.drawable.shape_bg_gradient_red_round)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getBuyAndSell() {
        // Bound to ON_DESTROY, and a null response or info skips the block, so the labels are made
        // visible only once data arrives. With buyPercentage 60, for example, the text becomes
        // "60%用户买涨".
        TradeClient.api.getBuyAndSell().filterApiError().bindUntilEvent(this@ChartActivity, Lifecycle.Event.ON_DESTROY).subscribeBy(onNext = { it?.info?.run {
            findViewById<TextView>(R.id.tv_today_profit_scale).run {
                text = getBuyPercentage().toString() + "%用户买涨"
                show()
            }
            findViewById<TextView>(R.id.tv_today_loss_scale).run {
                text = getSellPercentage().toString() + "%用户买跌"
                show()
            }
        } })
    }

    private fun buy(buyDir: Int) {//1空，2多
        // A cached account skips the network. Otherwise queryAssets runs behind a progress
        // indicator, and its result is used only as a gate: after success the buy screen opens
        // only if User.isLogin() is true, and if it is false nothing else happens after
        // hideProgress.
        if (FundService.get().cachedAccount != null) {
            ARouter.getInstance().build("/trade/buy").withInt("EXTRA_BUY_DIR", buyDir).navigation()
        } else {
            showProgress()
            TradeClient.api.queryAssets().filterApiError().bindUntilEvent(this@ChartActivity, Lifecycle.Event.ON_DESTROY).subscribeBy(
                    onError = {
                        hideProgress()
                        showLongToast(getString(R.string.network_error))
                    },
                    onNext = {
                        hideProgress()
                        if (User.isLogin()) {
                            ARouter.getInstance().build("/trade/buy").withInt("EXTRA_BUY_DIR", buyDir).navigation()
                        }
                    })
        }
    }
}
