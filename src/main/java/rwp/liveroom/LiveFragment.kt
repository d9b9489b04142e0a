/*
 * Hosts a live-room web page in an X5 WebView, together with a profit/loss chart, a live quote
 * strip, buy-long and buy-short buttons and a buy/sell ratio bar. initView wires the listeners,
 * embeds the chart and registers the JS bridge handlers. lazyload then subscribes to quote pushes,
 * loads the live-room URL and fetches the buy/sell counts. The page sets shareEnabled and
 * shareContent through the "controlShare" and "define_share_content" handlers, and the share
 * button and back icon appear only when both are set. Colors follow ColorService and are applied
 * again on each ProfitLossSettingEvent.
 */
package rwp.liveroom

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.JSONUtils
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.chart.fragments.ProfitLossChartFragment
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.bean.User
import com.bbj.framework.hybrid.DefaultHandler
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.util.share

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.net.Uri
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.fragment_live.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.fund.export.FundService
import rwp.fund.export.get
import rwp.profile.export.ProfitLossSettingEvent
import rwp.quote.CategoryService
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin

@Route(path = "/live_room/fragment_index")
class LiveFragment : BaseFragment() {

    /**
     * Created once on first use and placed into fl_content by initChart.
     */
    private val chartFragment by lazy {
        ProfitLossChartFragment()
    }

    /**
     * Set only by the "define_share_content" handler and stays null until the page sends parseable
     * JSON; the share button reads its title, content and url keys.
     */
    private var shareContent: JSONObject? = null

    /**
     * One handler serves three commands: both quote pushes and the snapshot reply. The body
     * switches to the UI thread before touching the view, and quotes for any symbol other than
     * CategoryService.symbol are dropped.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                this@LiveFragment.context.runOnUiThread {
                    if (response.symbol == CategoryService.symbol) {
                        view_quote.quote = response
                    }
                }
            }
        }
    }

    /**
     * Turned on or off by the page through "controlShare" and cleared when the toolbar back icon
     * is pressed.
     */
    private var shareEnabled = false

    override fun getLayoutId(): Int = R.layout.fragment_live

    override fun initView() {
        super.initView()
        // Back steps through the page's own JS history, not the fragment stack, then hides the
        // back icon, disables sharing and posts the hiding of the quote strip to the handler
        // queue.
        toolbar.setNavigationOnClickListener {
            web_x5.loadUrl("javascript:window.history.go(-1);")
            toolbar.navigationIcon = null
            shareEnabled = false
            handler.post {
                ll_quote.gone()
            }
        }
        ib_share.setOnClickListener {
            // Sharing needs both the page's permission and its content; any missing key is passed
            // on as an empty string, because optString returns one.
            if (shareEnabled && null != shareContent) {
                shareContent?.let {
                    val title = it.optString("title")
                    val content = it.optString("content")
                    val jumpUrl = it.optString("url")
                    share(context, jumpUrl, title, content)
                }
            }
        }
        initChart()
        // The quote view supplies a boolean that decides whether ll_content is shown or gone.
        view_quote.clickBlock = {
            ll_content.showElseGone { it }
        }

        // The long button passes direction 2 and the short button passes 1 as EXTRA_BUY_DIR.
        sb_buy_long.setOnClickListener {
            buy(2)
            umengEvent(context, "mz")
        }
        sb_buy_short.setOnClickListener {
            buy(1)
            umengEvent(context, "md")
        }

        web_x5.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                toolbar_title.text = title
            }
        })

        web_x5.setDefaultHandler(DefaultHandler())

        // The bridge handlers are registered here, before lazyload loads the page that calls them.
        registerHandler()

        // Applies the current color scheme at startup without waiting for a posted event.
        onProfitLossSettingEvent(ProfitLossSettingEvent())
    }

    override fun lazyload() {
        super.lazyload()
        // The fragment is passed as owner for each registration; all three commands feed the same
        // quoteResponseHandler.
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE_OTHER_CATEGORY, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        // The result of this call is not used here; the quote view changes only through the
        // handler registered for GET_SNAPSHOT.
        TradeClient.api.getSnapshot(CategoryService.symbol).subscribeBy()
        loadUrl(ConfigCenter.getString("base_api") + "/web/liveroom")
        getBuyAndSell()
    }

    private fun initChart() {
        // Allowing state loss lets the commit go ahead even if the fragment's state was already
        // saved.
        childFragmentManager.beginTransaction().replace(R.id.fl_content, chartFragment)
                .commitAllowingStateLoss()
    }

    @SuppressLint("SetTextI18n")
    private fun getBuyAndSell() {
        // The bar's maximum is buycount plus sellcount and its progress is buycount: 30 buys and
        // 70 sells give max 100 and progress 30. A null info skips every update, and the
        // subscription ends at ON_DESTROY.
        TradeClient.api.getBuyAndSell().filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    it?.info?.run {
                        tv_today_profit_scale.text = "${this.getBuyPercentage()}%"
                        tv_today_loss_scale.text = "${this.getSellPercentage()}%"
                        view_scale.setMax(this.buycount + this.sellcount)
                        view_scale.setProgress(this.buycount)
                    }
                })
    }

    /**
     * There are three paths: a logged-out user goes to login; a cached account goes straight to
     * the buy screen; otherwise assets are queried first. Login is checked again after that reply
     * because it can change while waiting. Errors show a network toast.
     */
    private fun buy(dir: Int) {
        if (!User.isLogin()) {
            ARouter.getInstance().build("/user/login").navigation()
            return
        }
        FundService.get().cachedAccount?.let {
            ARouter.getInstance().build("/trade/buy")
                    .withInt("EXTRA_BUY_DIR", dir)
                    .navigation()
            return
        }
        showProgress()
        TradeClient.api.queryAssets()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    hideProgress()
                    if (!User.isLogin()) {
                        return@subscribeBy
                    }
                    ARouter.getInstance().build("/trade/buy")
                            .withInt("EXTRA_BUY_DIR", dir)
                            .navigation()
                }, onError = {
                    hideProgress()
                    showLongToast(getString(R.string.network_error))
                })
    }

    private fun loadUrl(jumpUrl: String) {
        // An empty URL is not loaded but is still logged.
        if (null != web_x5) {
            if (!TextUtils.isEmpty(jumpUrl)) {
                web_x5.loadUrl(jumpUrl)
            }
            LogUtils.d("load jumpUrl: $jumpUrl")
        }
    }

    private fun isBaseApiPage(): Boolean {
        // Returns false when the WebView has no URL or base_api has no host. Scheme and host are
        // compared ignoring case, and ports must match exactly; since an absent port reads as -1,
        // an explicit default port on only one side makes the check fail.
        val pageUri = web_x5?.url?.let { Uri.parse(it) } ?: return false
        val baseUri = Uri.parse(ConfigCenter.getString("base_api") ?: "")
        val baseHost = baseUri.host ?: return false
        return pageUri.scheme.equals(baseUri.scheme, true) &&
                baseHost.equals(pageUri.host, true) &&
                pageUri.port == baseUri.port
    }

    private fun registerHandler() {
        //通过路由打开网页传来的链接
        web_x5.registerHandler("nav") { data, _ ->
            JSONUtils.parseJSONObject(data)?.let {
                // A non-empty url is handed to the /rwp/filter route as a parsed Uri; an empty url
                // is ignored.
                val url = it.optString("url")
                if (!TextUtils.isEmpty(url)) {
                    ARouter.getInstance().build("/rwp/filter")
                            .withParcelable("scheme_uri", Uri.parse(url))
                            .navigation()
                }
            }
        }
        //分享规则点击统计：sqgz
        web_x5.registerHandler("share_get_coupon_rule_click") { _, _ ->
            umengEvent(context, "sqgz")
        }
        //获取用户信息
        web_x5.registerHandler("get_user_info") { _, function ->
            val json = JSONObject()
            // User credentials are sent only to pages on the base_api origin; any other page gets
            // an empty JSON object.
            if (isBaseApiPage()) {
                json.put("user", User.getCurrentUser()?.user?.mobile)
                json.put("userid", User.getCurrentUser()?.user?.name)
                json.put("usertoken", User.getCurrentUser()?.token)
            }
            function.onCallBack(json.toString())
        }
        //控制分享按钮是否可用
        web_x5.registerHandler("controlShare") { data, _ ->
            try {
                val json = JSONObject(data)
                // A missing or zero flag disables sharing, because optInt defaults to 0. The quote
                // strip depends only on the flag, while the share button and back icon also need
                // shareContent. Malformed JSON leaves the state unchanged.
                val controlShare = json.optInt("controlShare")
                shareEnabled = controlShare != 0
                ib_share.showElseGone { shareEnabled && null != shareContent }
                ll_quote.showElseGone { shareEnabled }
                if (shareEnabled && null != shareContent) {
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                } else {
                    toolbar.navigationIcon = null
                }
            } catch (e: Throwable) {
                // 数据无效时忽略
            }
        }
        //pushstate回调
        web_x5.registerHandler("history_pushstate") { data, _ ->
            LogUtils.d(data)
        }
        //自定义分享内容
        web_x5.registerHandler("define_share_content") { data, _ ->
            try {
                val json = JSONObject(data)
                // This applies the same visibility rule as "controlShare", so the page can call
                // the two handlers in either order and end in the same state.
                shareContent = json
                ib_share.showElseGone { shareEnabled && null != shareContent }
                if (shareEnabled && null != shareContent) {
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                } else {
                    toolbar.navigationIcon = null
                }
            } catch (e: Throwable) {
                // 数据无效时忽略
            }
        }
        //获取交易计划状态
        web_x5.registerHandler("get_tradeplan_status") { _, function ->
            TradeClient.api.queryMyplanInfo()
                    .filterApiError()
                    .subscribeBy(onNext = {
                        val json = JSONObject()
                        json.put("code", 0)
                        json.put("status", it.info?.status ?: -1)
                        function.onCallBack(json.toString())
                    }, onError = {
                        val json = JSONObject()
                        json.put("code", -1)
                        json.put("msg", "查询失败")
                        function.onCallBack(json.toString())
                    })
        }
    }

    /**
     * Delivered on the main thread; initView also calls it directly once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        tv_today_profit_scale.setTextColor(ColorService.getProfitColor())
        tv_today_loss_scale.setTextColor(ColorService.getLossColor())

        // When isProfitRedGreenLoss is true, long is red and short is green; otherwise the colors
        // are swapped.
        if (ColorService.isProfitRedGreenLoss()) {
            sb_buy_long.setBackgroundResource(R.drawable.shape_bg_gradient_red_round_4dp)
            sb_buy_short.setBackgroundResource(R.drawable.shape_bg_gradient_green_round_4dp)
        } else {
            sb_buy_long.setBackgroundResource(R.drawable.shape_bg_gradient_green_round_4dp)
            sb_buy_short.setBackgroundResource(R.drawable.shape_bg_gradient_red_round_4dp)
        }

        // Lets the ratio bar repaint with the new scheme.
        view_scale.onProfitLossSettingChanged()
    }
}
