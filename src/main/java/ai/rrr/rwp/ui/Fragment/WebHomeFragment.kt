/*
 * Hosts the app's home page in a bridge-enabled web view and connects that page to native screens,
 * stored data and live prices. onCreate picks the page address and subscribes to the event bus,
 * and initView configures the web view, registers every named handler the page can call and only
 * then loads the page. Handlers answer the page with a token, colour mode, stored values or config
 * flags, or open native screens through ARouter routes. Price and snapshot events arriving on the
 * bus are merged, throttled and pushed to the page as one JSON object, which is also cached in
 * jsonQuotation so the page can pull it back later.
 */
package ai.rrr.rwp.ui.Fragment

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.shareUtils
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.upsAndDownsPercent
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import ai.rrr.rwp.socket.ws.event.DataShotEvent
import ai.rrr.rwp.socket.ws.event.HomeShowPxEvent
import ai.rrr.rwp.socket.ws.event.RedEvent
import ai.rrr.rwp.ui.BBJBridgeWebView
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.widget.BBJBridgeWebViewClient
import ai.rrr.rwp.widget.ptr.PtrClassicFrameLayout

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bbj.framework.hybrid.BridgeHandler
import com.bbj.framework.hybrid.CallBackFunction
import com.bbj.framework.hybrid.DefaultHandler
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.fund.export.MoneyCenter
import rwp.newsstream.ShareView2
import rwp.newsstream.widget.AdDialog
import rwp.profile.export.ProfitLossSettingEvent
import rwp.trade.internal.model.WebUrlConfig
import rwp.trade.internal.widget.CouponsPackage
import rwp.user.export.CommEvent
import rwp.user.export.ResetEvent
import rwp.user.export.Service
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

/**
 * Routed fragment whose view holds the web view (id bridegview), a progress bar, a disabled
 * pull-to-refresh layout and a service button.
 */
@Route(path = "/rwp/fragment/webhome")
class WebHomeFragment : BaseFragment() {

    /**
     * Working quote, overwritten for each coin while sendPx builds the ticker JSON.
     */
    private var quote: Quote? = null
    private var titleFromHtml: String? = null
    private var contentFromHtml: String? = null
    private lateinit var webviewClient: BBJBridgeWebViewClient
    /**
     * Last price JSON pushed to the page; stays "{}" until the first successful sendPx, and
     * getJson answers with it.
     */
    private var jsonQuotation = "{}"
    private var shouldPushPx = false
    /**
     * Latest market snapshot; when present, sendPx takes each coin's base quote and high and low
     * prices from it instead of from the price event.
     */
    private var mDataShotEvent: DataShotEvent? = null
    /**
     * Time of the last completed push in milliseconds; starting at 0 lets the very first price
     * event through the throttle.
     */
    var lastSendTime: Long = 0
    /**
     * Rate used for latestPxCNY; 0 means not yet loaded, so sendPx fills it on first use.
     */
    var radieE2: Int = 0

    var url = "https://index.example/"

    /**
     * Detaches the bridge client from the web view, when the view still exists, before the base
     * class tears the fragment down.
     */
    override fun onDestroy() {
        if (view?.findViewById<BBJBridgeWebView>(R.id.bridegview) != null) {
            view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).setWebViewClient(null)
        }
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_web_home
    /**
     * Loads only a non-empty address; a null or empty one is skipped, though it is still logged.
     */
    private fun loadUrl(url: String?) {
        if (view!!.findViewById<BBJBridgeWebView>(R.id.bridegview) != null) {
            if (!TextUtils.isEmpty(url)) {
                view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).loadUrl(url)
            }
            LogUtils.d("load jumpUrl: $url")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = WebUrlConfig.getUrl()
        EventBus.getDefault().register(this)
        view?.findViewById<BBJBridgeWebView>(R.id.bridegview)

    }

    /**
     * Sets up the web view: JavaScript and DOM storage on, default cache, UTF-8 text.
     * Pull-to-refresh is disabled. The progress bar hides at 100 and otherwise shows the current
     * value. The handlers are registered before the first load so the page can find them as soon
     * as it runs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).setDefaultHandler(DefaultHandler())
        val layout = view!!.findViewById<PtrClassicFrameLayout>(R.id.refresh_layout)
        layout.isEnabled = false
        webviewClient = BBJBridgeWebViewClient(view!!.findViewById<BBJBridgeWebView>(R.id.bridegview))
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).getSettings().setJavaScriptEnabled(true)
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).getSettings().setDomStorageEnabled(true)
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).getSettings().setDefaultTextEncodingName("utf-8")
        webviewClient = BBJBridgeWebViewClient(view!!.findViewById<BBJBridgeWebView>(R.id.bridegview), null)
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).setWebViewClient(webviewClient)
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView?, s: String?) {
                super.onReceivedTitle(webView, s)
            }

            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    view!!.findViewById<ProgressBar>(R.id.progressView).setVisibility(View.GONE)
                } else {
                    view!!.findViewById<ProgressBar>(R.id.progressView).setVisibility(View.VISIBLE)
                    view!!.findViewById<ProgressBar>(R.id.progressView).setProgress(newProgress)
                }
            }

        })
        registerHandler()
        Log.d("core", url)
        loadUrl(url)
        view!!.findViewById<FrameLayout>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                Service.showService(context)
            }
        })

    }

    var isHomeShow = true

    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Builds a share link on the server and then opens the share sheet. With no imgurl extra on
     * the activity's intent, the type is "invitation" and the id is the current user's uid, or
     * empty when logged out. With an imgurl, the type is "newsDetail" and the id comes from the
     * newsID extra. The request is disposed when the fragment is destroyed. A failure shows a
     * share-failed toast.
     */
    fun createShareUrl(shareContent: String, shareTitle: String) {
        val imgUrl = mActivity.intent.getStringExtra("imgurl")
        var UID = ""
        UID = if (!TextUtils.isEmpty(UserService.get().user?.uid)) {
            UserService.get().user?.uid.toString()
        } else {
            ""
        }
        var typeString = ""
        typeString = if (TextUtils.isEmpty(imgUrl)) {
            "invitation"
        } else {
            UID = mActivity.intent.getStringExtra("newsID") ?: ""
            "newsDetail"
        }
        RetrofitManager.model.createShareUrl(
                typeString,
                UID
        )
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onNext = {
                            if (TextUtils.isEmpty(imgUrl)) {
                                // This local value shadows the parameter, so invitation shares
                                // always carry this fixed text and ignore the caller's content.
                                var shareContent = "来就送0.1BTC劵，边挖矿，边交易，百倍杠杆，秒变大富翁！"
                                shareUtils.umengShare(mActivity, it.retData.url, shareTitle, shareContent, shareListener)
                            } else {
                                shareUtils.umengShare(mActivity, it.retData.url
                                        , imgUrl,
                                        shareTitle, shareContent, shareListener)
                            }
                        },
                        onError = {
                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                        }
                )
    }

    /**
     * Registers each bridge handler by the name the page calls it with. Each handler logs its
     * input, and only some of them answer through the callback.
     */
    private fun registerHandler() {
        //提供给js 用的方法
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("getToken", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Ex.Log().d("-------")
                val obj = JSONObject()
                // The page gets the token only if a token exists and the web view is currently
                // showing a page on the configured host and scheme; otherwise it gets {"token":
                // ""}.
                if (StringUtils.isEmpty(RetrofitManager.token) || !isHomePageLoaded(view!!.findViewById<BBJBridgeWebView>(R.id.bridegview))) {
                    obj.put("token", "")
                    Ex.Log().d("---1111----")
                    function.onCallBack(obj.toString())
                } else {
                    Ex.Log().d("---22222----")
                    obj.put("token", RetrofitManager.token)
                    function.onCallBack(obj.toString())
                }
            }
        })

        // Opens the login screen with no reply to the page.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("showLogin", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                Ex.Log().d("----去登陆---")
                ARouter.getInstance().build("/user/login").navigation()
            }
        })
        // Renders a share image from fixed values and shows it in a dialog, then replies with a
        // JSON object holding a token field.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("submitFromWeb", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)

                createShareImage("1.2", 3)
                val returnData = JSONObject()
                returnData.put("token", "122")
                Ex.Log().d("-------" + returnData)
                function.onCallBack(returnData.toString())//返回android给js的数据
            }
        })

        // Opens the trade buy screen with direction 2, loading the balance first when needed (see
        // buy).
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoTradeView", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                buy(2)
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoDeposit", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                // Logged-out users are sent to login instead of recharge; the same pattern guards
                // the other fund and profile routes below.
                ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoShareTimeNews", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                (activity as MainActivity).goToNews()
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoInviteFriend", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                ARouter.getInstance().build(if (User.isLogin()) "/profile/share" else "/user/login").navigation()
            }
        })



        // Does nothing when logged out. kyc_status 2 shows a toast and stops. Status 1 opens the
        // result screen with status 1. Any other value, including a null user, opens the
        // verification screen.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoRealName", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                if (!User.isLogin()) {
                    return
                }

                if (User.getCurrentUser()?.user?.kyc_status == 2) {
                    showLongToast("已实名")
                    return
                }

                if (User.getCurrentUser()?.user?.kyc_status == 1) {
                    ARouter.getInstance().build("/account/realname_result").withInt("status", 1).navigation()
                } else {
                    ARouter.getInstance().build("/account/realname").navigation()
                }

            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("getUpKLineColor", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Replies "0" when ColorService reports profit-red, loss-green colouring, and "1"
                // otherwise.
                var s = "1"
                if (ColorService.isProfitRedGreenLoss()) {
                    s = "0"
                }
                function?.onCallBack(s)
            }
        })

        // Lets the page pull the most recent price JSON, which is the same string last pushed
        // through latestPxRefresh.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("getJson", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                function?.onCallBack(jsonQuotation)
            }
        })

        //是否开启竞猜
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("getGeussOpenFlag", object : BridgeHandler {
            // Null-safe toString turns a missing config into the string "null", so the page
            // receives "null" rather than an empty reply.
            override fun handler(data: String?, function: CallBackFunction) {
                Log.d("getGeussOpenFlag:", AppConfigHelper.getConfig(context)?.open_guess.toString())
                function.onCallBack(AppConfigHelper.getConfig(context)?.open_guess.toString())
            }
        })

        //h5 io交互
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("saveWebData", object : BridgeHandler {
            // Stores a key and value from the page's JSON in app preferences and replies with the
            // guess flag. If either field is missing, nothing is saved and no reply is sent.
            override fun handler(data: String?, function: CallBackFunction) {
                var h5Json = JSONObject(data)
                if (h5Json.has("key") && h5Json.has("value")) {
                    AppConfigSharedPreferences.getSharedPreferences(context).save(h5Json.optString("key"), h5Json.optString("value"))
                    function.onCallBack(AppConfigHelper.getConfig(context)?.open_guess.toString())
                }

            }
        })

        //h5 io交互GET
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("getWebData", object : BridgeHandler {
            // Replies with the stored value for the given key; a request without "key" gets no
            // reply.
            override fun handler(data: String?, function: CallBackFunction) {
                var h5Json = JSONObject(data)
                if (h5Json.has("key")) {
                    var s = AppConfigSharedPreferences.getSharedPreferences(context).getH5Value(h5Json.optString("key"))
                    function.onCallBack(s)
                }
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("bannerImageDidClick", object : BridgeHandler {
            // Dispatches on the JSON "name" field: "regist" opens login with type 1, "about" opens
            // the about screen, and "partner" opens a shareable web page (or login). Any other
            // name, and empty data, do nothing.
            override fun handler(data: String?, function: CallBackFunction) {
                var baseUrl = "https://act.example"
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                if (data.isNullOrEmpty()) {
                    return
                }
                var h5Json = JSONObject(data)
                if (h5Json.optString("name").equals("regist")) {
                    ARouter.getInstance().build("/user/login").withInt("type", 1).navigation()
                } else if (h5Json.optString("name").equals("about")) {
                    ARouter.getInstance().build("/rwp/about").navigation()
                } else if (h5Json.optString("name").equals("partner")) {
                    ARouter.getInstance().build(if (User.isLogin()) "/rwp/web" else "/user/login").withString("title", getString(R.string.get_coupon_must_be_make_money)).withBoolean("enableShare", true).withString("url", baseUrl).navigation()
                }
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoCommunityDetail", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                // Posts CommEvent on the bus with no reply to the page.
                EventBus.getDefault().post(CommEvent())
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoRedPackage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                // The red-packet page lives under the configured web base, so its address is the
                // base plus "redHome".
                var baseUrl = WebUrlConfig.getUrl() + "redHome"
                ARouter.getInstance().build(if (User.isLogin()) "/rwp/web" else "/user/login").withString("title", "抢红包").withString("url", baseUrl).navigation()
            }
        })

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoTradeHomeDetail", object : BridgeHandler {
            // Sets the app's current currency to the page's coinType, posts ResetEvent so other
            // screens reload, and records an analytics event. A missing coinType stores an empty
            // string, since optString returns "" for absent keys.
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                if (data.isNullOrEmpty()) {
                    return
                }
                var h5Json = JSONObject(data)
                var appconfig = AppConfigSharedPreferences.getSharedPreferences(context)
                appconfig.nowCurrency = h5Json.optString("coinType")
                EventBus.getDefault().post(ResetEvent())
                umengEvent(context, "dtcd2")
            }
        })




        //根据url跳转 功能
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("openUrl", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.d("123", input)
                if (data.isNullOrEmpty()) {
                    return
                }
                val h5Json = JSONObject(data)
                if (h5Json.optString("url").contains("bbjApp://")) {
                    if (h5Json.optString("url").equals("bbjApp://aboutUs")) {
                        ARouter.getInstance().build("/rwp/about").navigation()
                    } else if (h5Json.optString("url").equals("bbjApp://registePage")) {
                        ARouter.getInstance().build("/user/login").withInt("type", 1).navigation(context)
                    } else if (h5Json.optString("url").equals("bbjApp://partnerOutMoney")) {
                        ARouter.getInstance().build(if (User.isLogin()) "/fund/withdraw_partner" else "/user/login").withString("title", h5Json.optString("title")).withInt("type", 1).navigation()
                    } else if (h5Json.optString("url").equals("bbjApp://recharge")) {
                        ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
                    } else if (h5Json.optString("url").equals("bbjApp://withdrawBTC")) {
                        ARouter.getInstance().build(if (User.isLogin()) "/fund/withdraw" else "/user/login").withInt("index", 1).navigation()
                    } else if (h5Json.optString("url").equals("bbjApp://partnerHome")) {
                        val c = CouponsPackage()
                        c.partnerHome(context)
                    } else if (h5Json.optString("url").equals("bbjApp://redHome")) {
                        var baseUrl = WebUrlConfig.getUrl() + "redHome"
                        ARouter.getInstance().build(if (User.isLogin()) "/rwp/web" else "/user/login").withString("title", "抢红包").withString("url", baseUrl).navigation()
                    } else if (h5Json.optString("url").equals("bbjApp://tradeGuess")) {
                        // A tradeGuess link without "amount" passes 0 to the guess screen.
                        var amount = 0
                        if (h5Json.has("amount")) {
                            amount = h5Json.optInt("amount")
                        }
                        ARouter.getInstance().build(if (User.isLogin()) "/home/guess" else "/user/login")
                                .withInt("amount", amount)
                                .navigation()

                    }
                } else {
                    if (h5Json.optString("url").contains("basePath://")) {
                        ARouter.getInstance().build("/rwp/web")
                                .withString("title", h5Json.optString("title"))
                                .withString("url", url + h5Json.optString("url").replace("basePath://", ""))
                                .navigation()
                    } else {
                        ARouter.getInstance().build("/rwp/web")
                                .withString("title", h5Json.optString("title"))
                                .withString("url", h5Json.optString("url"))
                                .navigation()
                    }
                }
            }
        })


        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("startPushPx", object : BridgeHandler {
            // Sets shouldPushPx from the "start" field. Malformed JSON is swallowed, leaving the
            // flag as it was.
            override fun handler(data: String?, function: CallBackFunction) {
                val input = "指定接收到js的数据：$data"
                Log.e("will-test", "startPushPx:" + data)
                try {
                    val h5Json = JSONObject(data)
                    shouldPushPx = h5Json.optBoolean("start")
                    Log.d("js call shouldPushPx", shouldPushPx.toString())
                } catch (e: Exception) {
                }
            }
        })

    }

    /**
     * Compares the web view's current address with the configured one by host and scheme, ignoring
     * case; the path is not compared. With no current address, or with an empty host, the result
     * is false.
     */
    private fun isHomePageLoaded(webView: BBJBridgeWebView): Boolean {
        val page = Uri.parse(webView.url ?: return false)
        val base = Uri.parse(url)
        return !page.host.isNullOrEmpty() && page.host.equals(base.host, ignoreCase = true)
                && page.scheme.equals(base.scheme, ignoreCase = true)
    }

    /**
     * Opens the buy screen at once when a balance is already cached. Otherwise it shows progress,
     * fetches the balance, seeds MoneyCenter with balance and freeze, and then navigates. Errors
     * hide progress and toast either the API message or a generic network error. The request is
     * disposed on destroy.
     */
    private fun buy(buyDir: Int) {
        if (MoneyCenter.isBalanceAvailable()) {
            ARouter
                    .getInstance()
                    .build("/trade/buy")
                    .withInt("EXTRA_BUY_DIR", buyDir)
                    .navigation()
        } else {
            showProgress()
            RetrofitManager.model.getLeftMoney()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(
                            onNext = {
                                MoneyCenter.init(it.retData.balance, it.retData.freeze)
                                ARouter
                                        .getInstance()
                                        .build("/trade/buy")
                                        .withInt("EXTRA_BUY_DIR", buyDir)
                                        .navigation()
                                hideProgress()
                            },
                            onError = {
                                hideProgress()
                                showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                            }
                    )
        }
    }

    /**
     * Toasts on share success or error; cancel and start are ignored.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
        }

        override fun onError(platform: SHARE_MEDIA, error: Throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }
    }

    /**
     * Lays out a ShareView2 for the given money and count against the activity, captures it as a
     * bitmap, and shows it; this needs an attached activity.
     */
    fun createShareImage(money: String, num: Int) {
        val shareView = ShareView2(activity!!)
        shareView.setInfo(money, num)
        shareView.layoutView(activity!!)
        val image = shareView.loadBitmapFromView()
        openShareDialog(image)
    }

    /**
     * The dialog's view is built and prepared before show, and touches outside it do not dismiss
     * it.
     */
    fun openShareDialog(bitmap: Bitmap) {
        val shareDialog = AdDialog(activity, bitmap)
        shareDialog.onCreateView()
        shareDialog.setUiBeforShow()
        shareDialog.setCanceledOnTouchOutside(false)
        shareDialog.show()
    }

    /**
     * Counts price events received while the home page is shown; the first five use the short
     * throttle interval.
     */
    var pushTime = 0

    /**
     * Keeps only the newest snapshot; sendPx reads it on each push.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeSnapshotEvent(dataShotEvent: DataShotEvent) {
        try {
            mDataShotEvent = dataShotEvent
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataPriceEvent(dataPriceEvent: DataPriceEvent) {
        Log.d("will-test", "shouldPushPx:" + shouldPushPx + ",isHomeShow:" + isHomeShow)
        if (!isHomeShow) {
            return
        }

        val spaceTime = if (pushTime < 5) {
            500
        } else {
            if (android.os.Build.VERSION.SDK_INT < 24) {
                5000
            } else {
                3000
            }
        }
        if (System.currentTimeMillis() - lastSendTime > spaceTime) {
            sendPx(dataPriceEvent)
        }
        pushTime++
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowPxEvent(showPxEvent: HomeShowPxEvent) {
        Log.d("will-test", "event.isShow:" + showPxEvent.isShow)
        isHomeShow = showPxEvent.isShow
    }


    /**
     * Builds one JSON object keyed by coin type and pushes it through latestPxRefresh. It also
     * caches it in jsonQuotation. lastSendTime is stamped only if the whole push succeeds. A
     * failure in any one coin is caught inside the loop, so that coin is left out and the rest are
     * still sent.
     */
    fun sendPx(dataPriceEvent: DataPriceEvent) {
        Log.e("will-test", "Home_sendPx")
        try {
            // Loads the rate once from config radio_e2, falling back to 700 when no config exists;
            // later calls reuse the cached value.
            if (radieE2 == 0) {
                if (AppConfigHelper.getConfig(context) != null) {
                    radieE2 = AppConfigHelper.getConfig(context)!!.radio_e2
                } else {
                    radieE2 = 700
                }
            }
            var json = JSONObject()
            for ((coinType, priceEvent) in dataPriceEvent.data!!) {
                try {
                    var jsonTicker = JSONObject()
                    // When a snapshot exists but lacks this coin, the lookup throws, and that coin
                    // is skipped by the inner catch.
                    if (mDataShotEvent != null) {
                        quote = mDataShotEvent!!.data!![coinType]!!.toQuote()
                    } else {
                        quote = priceEvent.toQuote()
                    }
                    if (quote != null) {
                        // P is held in hundredths, so P = 123456 gives a latest price of 1234.56,
                        // overriding whatever the snapshot quote held.
                        quote!!.latestPx = priceEvent.P / 100.0
                    }
                    if (quote != null && mDataShotEvent != null) {
                        quote!!.highPx = mDataShotEvent!!.data!![coinType]!!.toQuote().highPx
                    }
                    if (quote != null && mDataShotEvent != null) {
                        quote!!.lowPx = mDataShotEvent!!.data!![coinType]!!.toQuote().lowPx
                    }
                    val changePercent = quote!!.upsAndDownsPercent
                    val latestPx = priceEvent.P / 100.0
                    jsonTicker.put("changePercent", changePercent)

                    // The fall flag comes from the text of the percentage: any minus sign gives
                    // "1", otherwise "0".
                    if (changePercent!!.contains("-")) {
                        jsonTicker.put("isFall", "1")
                    } else {
                        jsonTicker.put("isFall", "0")
                    }
                    jsonTicker.put("coinType", coinType)

                    // Prices at or above 1000 are sent with two decimals.
                    if (latestPx < 1000) {
                        // 低于1000时放大1000倍取整后再缩回，保留四位小数
                        jsonTicker.put("latestPx", ((angle2yuan(latestPx * 1000, 2).toDouble() / 1000).toBigDecimalFormatString("0.0000")).toString())
                    } else {
                        jsonTicker.put("latestPx", (angle2yuan(latestPx, 2).toDouble().toBigDecimalFormatString("0.00")))
                    }
                    AppConfigHelper.getConfig(context)?.radio_e2

                    // Worked case: latest price 10 and rate 700 give 10 * 700 / 100 = 70, which is
                    // passed to angle2yuan.
                    jsonTicker.put("latestPxCNY", angle2yuan(latestPx * radieE2 / 100.0))

                    json.put(coinType, jsonTicker)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            jsonQuotation = json.toString()
            view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).callHandler("latestPxRefresh", json.toString(), object : CallBackFunction {
                override fun onCallBack(data: String?) {

                }
            })
            lastSendTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After a login sets the login_state preference, the page is reloaded once so the getToken
     * handler can hand it the new token, and the flag is then cleared.
     */
    override fun onResume() {
        super.onResume()
        if (Ex.Perference(mActivity).getBoolean("login_state")) {
            loadUrl(url)
            Ex.Perference(mActivity).putBoolean("login_state", false)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfitLossSettingEvent(event: ProfitLossSettingEvent) {
        Log.d("will-test", "onProfitLossSettingEventonProfitLossSettingEvent")
        if (ColorService.isProfitRedGreenLoss()) {
            Log.d("will-test", "1")
            view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).callHandler("setUpKLineColor", "1", object : CallBackFunction {
                override fun onCallBack(data: String?) {

                }
            })

        } else {
            Log.d("will-test", "0")
            view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).callHandler("setUpKLineColor", "0", object : CallBackFunction {
                override fun onCallBack(data: String?) {

                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRedEvent(event: RedEvent) {
        Log.d("will-test", "onRedEvent")
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).callHandler("showRedTaskRedPoint", "1", object : CallBackFunction {
            override fun onCallBack(data: String?) {

            }
        })
    }

}
