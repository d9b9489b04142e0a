/*
 * Shows an in-app web page whose scripts call into the app through a bridge. The launching intent
 * supplies the URL, title and share texts, and the toolbar title and progress bar follow the
 * page's chrome callbacks. registerHandler binds named script calls that open other screens
 * through ARouter, return tokens or stored values, restyle the toolbar or start sharing. Each
 * share first asks the server for a link through createShareUrl, then shares it directly or draws
 * it as a QR poster (createShareImage, then openShareDialog). Shared state: url, hasTitle,
 * titleFromHtml, contentFromHtml and btnId; the handlers read url when called, after initView has
 * replaced it.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.BaseDialog
import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.net.splitQueryParameters
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.CapturePhotoUtils
import ai.rrr.rwp.base.utils.JSONUtils
import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.base.utils.shareUtils
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.ws.event.RedEvent
import ai.rrr.rwp.ui.BBJBridgeWebView
import ai.rrr.rwp.ui.Fragment.isPageFromHostOf
import ai.rrr.rwp.ui.ShareView
import ai.rrr.rwp.ui.widget.BBJBridgeWebViewClient
import ai.rrr.rwp.ui.widget.ShareImageBitmapDrawable
import ai.rrr.rwp.util.share
import ai.rrr.rwp.widget.AdDialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bbj.framework.hybrid.DefaultHandler
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_web.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import rwp.fund.export.MoneyCenter
import rwp.im.drawableToBitmap
import rwp.trade.internal.model.WebUrlConfig
import rwp.trade.internal.widget.CouponsPackage
import rwp.user.export.ResetEvent
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

@Route(path = "/rwp/web")
class WebActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    var url = "https://web.example/"//默认App内地址
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initView()
        // Runs after initView, so web_x5 already has its DefaultHandler and clients when the
        // handlers are bound.
        registerHandler()
    }

    /**
     * Looks the view up by id on each call. If the layout lacks it, nothing happens, and a null or
     * empty URL is only logged, not loaded.
     */
    private fun loadUrl(url: String?) {
        if (findViewById<BBJBridgeWebView>(R.id.web_x5) != null) {
            if (!TextUtils.isEmpty(url))
                findViewById<BBJBridgeWebView>(R.id.web_x5).loadUrl(url)
            LogUtils.d("load jumpUrl: $url")
        }
    }

    /**
     * Opens the buy screen with buyDir as EXTRA_BUY_DIR. If MoneyCenter already reports a balance
     * it navigates at once; otherwise it fetches the balance, caches it with MoneyCenter.init,
     * then navigates.
     */
    private fun buy(buyDir: Int) {
        if (MoneyCenter.isBalanceAvailable()) {
            ARouter.getInstance().build("/trade/buy").withInt("EXTRA_BUY_DIR", buyDir).navigation()
            return
        }
        showProgress()
        // Bound to ON_DESTROY, so neither callback runs if the screen is destroyed before the
        // reply; the progress indicator is hidden on both paths.
        RetrofitManager.model.getLeftMoney().filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy({
                    hideProgress()
                    // API errors show the server's message; any other failure shows the generic
                    // network error string.
                    showLongToast(if (it.isApiExcetion()) it.message else {
                        getString(R.string.network_error)
                    })
                }) {
                    MoneyCenter.init(it.retData.balance, it.retData.freeze)
                    ARouter.getInstance().build("/trade/buy").withInt("EXTRA_BUY_DIR", buyDir).navigation()
                    hideProgress()
                }

    }

    private val TAG = WebActivity::class.java.simpleName
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        url = WebUrlConfig.getUrl()
        toolbar.setNavigationOnClickListener {
            // The web view client is detached first, so the page receives no more client callbacks
            // while the screen closes.
            clearClient()
            onBackPressed()
        }
        web_x5.defaultHandler = DefaultHandler()
        val loadUrl = intent.getStringExtra("url")
        Log.d("core", "$loadUrl")
        // With no url extra nothing is loaded, but the parsing below still runs on an empty Uri
        // and simply finds no query parameters.
        if (null != loadUrl) {
            loadUrl(loadUrl)
        }
        val uri = Uri.parse(loadUrl ?: "")
        // Query parameters of the page URL are fallbacks. For example,
        // "…?title=News&shareTitle=Hi" with no title extra gives the toolbar "News" and
        // titleFromHtml "Hi".
        val paramsMap = uri.splitQueryParameters()
        var title = intent.getStringExtra("title")
        if (null == title) {
            title = paramsMap["title"]
        }
        var titleShareContent = intent.getStringExtra("shareContent")
        var contentShareContent = intent.getStringExtra("shareTitle")
        if (null == contentShareContent) {
            contentShareContent = paramsMap["shareTitle"]
        }
        // The names cross here: the shareTitle value goes into titleFromHtml and the shareContent
        // extra into contentFromHtml. The share click crosses them back (see createShareUrl
        // below).
        titleFromHtml = contentShareContent
        contentFromHtml = titleShareContent

        // A title from the intent or query pins the toolbar text; hasTitle then stops
        // onReceivedTitle from overwriting it.
        if (null != title) {
            toolbar_title.text = title
            hasTitle = true
        }
        web_x5.setWebViewClient(BBJBridgeWebViewClient(web_x5))
        web_x5.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The page's own title is used only when no title was supplied.
                if (!hasTitle) {
                    toolbar_title.text = title
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden at 100; any lower value shows it with that percentage.
                if (newProgress == 100) {
                    progressView.visibility = View.GONE//加载完网页进度条消失
                } else {
                    progressView.visibility = View.VISIBLE//开始加载网页时显示进度条
                    progressView.progress = newProgress//设置进度值
                }
            }
        }
        intent.getStringExtra("toolbar_bg_color")?.let {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, and
            // nothing catches it here. The extra must be a valid color such as "#FF0000".
            setToolbarColor(Color.parseColor(it))
        }

        // Visible only when enableShare is true; addNavRightBar can show it later with a different
        // label.
        ib_share.showElseGone { intent.getBooleanExtra("enableShare", false) }

        // Snapshot of the resolved title for the click listener below.
        val title1 = title
        ib_share.setOnClickListener {//点击事件
            // The button shares only while its text equals the share string. Once addNavRightBar
            // relabels it, a click instead calls the page's navRightBarDidClick handler.
            if (ib_share.text == (getString(R.string.share))) {

                // loadUrl is the intent extra, not the current page; without it, sharing is
                // refused.
                if (TextUtils.isEmpty(loadUrl)) {
                    showLongToast(getString(R.string.app_share_fail))
                } else {
                    // Fallback chains: the content comes from titleFromHtml, then the screen
                    // title, then the app name. The title comes from contentFromHtml, then
                    // titleFromHtml, then the app name.
                    var stringShareContent = titleFromHtml
                    var stringTitle = contentFromHtml
                    if (TextUtils.isEmpty(stringShareContent)) {
                        stringShareContent = title1
                    }
                    if (TextUtils.isEmpty(stringShareContent)) {
                        stringShareContent = getString(R.string.rwp_app_name)
                    }
                    if (TextUtils.isEmpty(stringTitle)) {
                        stringTitle = titleFromHtml
                    }
                    if (TextUtils.isEmpty(stringTitle)) {
                        stringTitle = getString(R.string.rwp_app_name)
                    }
                    // Both chains end in getString, so neither value is null here. Trace with
                    // extras shareTitle="T" and shareContent="C": stringShareContent="T" and
                    // stringTitle="C". The call receives shareContent="C" and shareTitle="T", so
                    // the share uses title "T" and description "C".
                    createShareUrl(stringTitle!!, stringShareContent!!)
                }
            } else {
                web_x5.callHandler("navRightBarDidClick", "") {
                    Ex.Log().d("进来调试了-----2222----")
                }
            }
        }

    }

    /**
     * Set once in initView when a title came from the intent or URL.
     */
    private var hasTitle = false
    /**
     * With no imgurl extra, this is an "invitation" share keyed by the user's uid (empty when
     * logged out). With imgurl, it is a "newsDetail" share keyed by the newsID extra (empty if
     * absent). The server returns the link to share.
     */
    fun createShareUrl(shareContent: String, shareTitle: String) {
        val imgUrl = intent.getStringExtra("imgurl")
        var UID = ""
        // The emptiness check keeps a missing uid from turning into the text "null" through
        // toString.
        if (!TextUtils.isEmpty(UserService.get().user?.uid))
            UID = UserService.get().user?.uid.toString()

        var type = ""
        if (TextUtils.isEmpty(imgUrl)) {
            type = "invitation"
        } else {
            UID = intent.getStringExtra("newsID") ?: ""
            type = "newsDetail"
        }
        RetrofitManager.model.createShareUrl(type, UID).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy({
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                }) {
                    val url = it.retData.url
                    if (TextUtils.isEmpty(imgUrl)) {
                        // Invitation shares use a fixed description; the shareContent argument is
                        // not used on this path.
                        shareUtils.umengShare(activity = this@WebActivity, targetUrl = url, title = shareTitle, description = "来就送0.1BTC，活动期间送到赚为止，机会不可多得！", listener = shareListener)
                    } else {
                        // News shares send the image URL together with both texts.
                        shareUtils.umengShare(this@WebActivity, url, imgUrl, shareTitle, shareContent, shareListener)
                    }
                }

    }

    private fun setToolbarColor(toolbarColor: Int) {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(toolbarColor)
        // Window.setStatusBarColor exists only from Lollipop, so older devices get the toolbar
        // color alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor = toolbarColor
        }
    }

    private fun clearClient() {
        findViewById<BBJBridgeWebView>(R.id.web_x5).webViewClient = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks the page's history. Only when there is no history is the client
        // detached and the key passed on, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<BBJBridgeWebView>(R.id.web_x5).canGoBack()) {
            findViewById<BBJBridgeWebView>(R.id.web_x5).goBack()
            LogUtils.d(TAG, "webview goback")
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearClient()
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * 1 when the last showShareInfo call had type "partnerImage", otherwise 0.
     * createShareUrl(model) reads it to choose a QR poster or a link share.
     */
    private var btnId = 0

    /**
     * 注册callback到BridgeWebView中
     */
    private fun registerHandler() {


        // Always replies. The API token is sent only when the loaded page comes from the host of
        // url and a token exists; otherwise the reply is {"token":""}.
        web_x5.registerHandler("getToken") { data, CallBackFunction ->
            val log = "指定接收到js的数据：$data"
            Ex.Log().d("-------")
            val json = JSONObject()
            if (web_x5.isPageFromHostOf(url) && !StringUtils.isEmpty(RetrofitManager.token)) {
                Ex.Log().d("---22222----")
                json.put("token", RetrofitManager.token)
                CallBackFunction.onCallBack(json.toString())
            } else {
                json.put("token", "")
                Ex.Log().d("---1111----")
                CallBackFunction.onCallBack(json.toString())
            }
        }
        // Opens login without replying to the page.
        web_x5.registerHandler("showLogin") { data, CallBackFunction ->
            Ex.Log().d("----去登陆---")
            ARouter.getInstance().build("/user/login").navigation()
        }

        // Logged-in users go to recharge and others to login; the page then gets a fixed
        // acknowledgement string.
        web_x5.registerHandler("gotoDeposit") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            umengEvent(context, "cz2")
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }
        // Closes this screen without replying.
        web_x5.registerHandler("finish") { data, function ->
            finish()
        }

        // Expects {"url":…}. A non-empty url is passed as a Uri to /rwp/filter; JSON that fails to
        // parse or lacks url does nothing.
        web_x5.registerHandler("nav") { data, function ->
            val json = JSONUtils.parseJSONObject(data)
            json?.let {
                val url = json.optString("url")
                if (!TextUtils.isEmpty(url)) {
                    ARouter.getInstance().build("/rwp/filter").withParcelable("scheme_uri", Uri.parse(url)).navigation()
                }
            }
        }

        // Expects {"color":"#RRGGBB"}. Colors that cannot be parsed are swallowed and the toolbar
        // stays as it was.
        web_x5.registerHandler("toolbar_bg_color") { data, function ->
            val json = JSONUtils.parseJSONObject(data)
            json?.let {
                try {
                    val color = Color.parseColor(json.optString("color"))
                    setToolbarColor(color)
                } catch (e: Throwable) {
                }
            }
        }

        // Expects {"title","content","url"}. Only a non-empty url starts the share, but the
        // analytics event is counted either way.
        web_x5.registerHandler("share") { data, function ->
            val json = JSONUtils.parseJSONObject(data)
            Log.d(TAG, "json: $json")
            json?.let {
                val titlet = json.optString("title")
                val contentt = json.optString("content")
                val url = json.optString("url")
                if (!TextUtils.isEmpty(url))
                    share(this@WebActivity, url, titlet, contentt)
            }
            umengEvent(context, "ljfx")
        }

        // Goes through the storage permission check before the poster dialog opens.
        web_x5.registerHandler("save_share_image") { _, _ ->
            handleSaveShareImage()
            umengEvent(context, "fxtp")
        }

        web_x5.registerHandler("share_get_coupon_rule_click") { _, _ ->
            umengEvent(context, "sqgz")
        }
        // The reply is open_guess as text. When getConfig returns null, the nullable toString
        // gives the string "null".
        web_x5.registerHandler("getGeussOpenFlag") { data, function ->
            val config = AppConfigHelper.getConfig(context)
            function.onCallBack(config?.open_guess.toString())
        }
        // data must be a JSON object, since JSONObject(data) is not guarded. Both key and value
        // are needed, otherwise nothing is saved and no reply is sent. The reply is the open_guess
        // flag, not the saved value.
        web_x5.registerHandler("saveWebData") { data, function ->
            val j = JSONObject(data)
            if (j.has("key") && j.has("value")) {
                AppConfigSharedPreferences.getSharedPreferences(context).save(j.optString("key"), j.optString("value"))
                val config = AppConfigHelper.getConfig(context)
                function.onCallBack(config?.open_guess.toString())
            }
        }
        // Replies with the stored value only when key is present; without it, the page gets no
        // callback.
        web_x5.registerHandler("getWebData") { data, function ->
            val j = JSONObject(data)
            if (j.has("key")) {
                val h5Value = AppConfigSharedPreferences.getSharedPreferences(context).getH5Value(j.optString("key"))
                function.onCallBack(h5Value)
            }
        }

        // Fields are filled only for pages from the host of url, otherwise the reply is "{}".
        // org.json's put with a null value drops the key, so missing user data omits that field.
        web_x5.registerHandler("get_user_info") { data, function ->
            val json = JSONObject()
            if (web_x5.isPageFromHostOf(url)) {
                json.put("user", User.getCurrentUser()?.user?.mobile)
                json.put("userid", User.getCurrentUser()?.user?.name)
                json.put("usertoken", User.getCurrentUser()?.token)
            }
            function.onCallBack(json.toString())
        }

        web_x5.registerHandler("controlShare") { data, function ->
            try {
                val json = JSONObject(data)
                val controlShare = json.optInt("controlShare")
            } catch (e: Throwable) {
            }

        }

        web_x5.registerHandler("clickHeadImage") { data, function ->
            Log.e("clickHeadImage", "clickHeadImage")
            try {
                val json = JSONObject(data)
                val controlShare = json.optInt("clickHeadImage")
                function.onCallBack("sssz" + "ssddd" + "d")
            } catch (e: Throwable) {
            }

        }
        // Opens the partner home via CouponsPackage, then acknowledges.
        web_x5.registerHandler("gotoInviteFriend") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("gotoInviteFriend:", log)
            val c = CouponsPackage()
            c.partnerHome(context)
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }
        web_x5.registerHandler("gotoDeposit") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            umengEvent(context, "cz2")
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }
        // Opens the main screen with action "jpush", then acknowledges.
        web_x5.registerHandler("gotoShareTimeNews") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            ARouter.getInstance().build("/rwp/main").withString("action", "jpush").navigation()
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }
        // Stores coinType as the current currency and posts ResetEvent so subscribers reload.
        // Empty data gets no reply.
        web_x5.registerHandler("gotoTradeHomeDetail") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            if (!TextUtils.isEmpty(data)) {
                val j = JSONObject(data)
                AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency = j.optString("coinType")
                EventBus.getDefault().post(ResetEvent())
                umengEvent(context, "dtcd2")
                val callbackData = "java指定接收完毕，并回传数据给js"
                callBackFunction.onCallBack(callbackData)
            }
        }
        // Replies at once, before buy's possible balance request finishes.
        web_x5.registerHandler("gotoTradeView") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            buy(2)
            umengEvent(context, "mz")
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }
        // Sets the toolbar even when hasTitle is true. When hasTitle is false, a later
        // onReceivedTitle can still replace it.
        web_x5.registerHandler("setNavTitle") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            try {
                val json = JSONObject(data)
                findViewById<TextView>(R.id.toolbar_title).text = json.optString("title")
            } catch (e: Throwable) {
            }
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }
        // Relabels and shows the share button, which switches its click to navRightBarDidClick
        // (see the listener in initView).
        web_x5.registerHandler("addNavRightBar") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("addNavRightBar", log)
            try {
                val json = JSONObject(data)
                findViewById<TextView>(R.id.ib_share).text = json.optString("title")
                findViewById<TextView>(R.id.ib_share).setVisibility(View.VISIBLE)
            } catch (e: Throwable) {
            }
            val callbackData = "java指定接收完毕，并回传数据给js"
            callBackFunction.onCallBack(callbackData)
        }


        // Expects {"type":…,"shareData":{"title","content"}}. If shareData is missing,
        // optJSONObject gives null, its toString is "null", and JSONObject("null") throws; the
        // exception is caught and printed, and no share starts.
        web_x5.registerHandler("showShareInfo") { data, callBackFunction ->
            val log = "指定接收到js的数据：$data"
            Log.d("showShareInfo", log)

            try {
                val json = JSONObject(data)
                if (json.optString("type") == "partnerImage") {
                    btnId = 1
                } else {
                    btnId = 0
                }
                val json1 = JSONObject(json.optJSONObject("shareData").toString())
                val cc = NewsNormalModel()
                cc.content = json1.optString("content")
                cc.title = json1.optString("title")
                createShareUrl(cc)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        web_x5.registerHandler("openUrl") { data, _ ->
            val log = "指定接收到js的数据：$data"
            Log.d("123", log)
            if (!TextUtils.isEmpty(data)) {
                val json = JSONObject(data)
                if ((json.optString("url")!!).contains("bbjApp://")) {
                    if (json.optString("url") == ("bbjApp://aboutUs"))
                        ARouter.getInstance().build("/rwp/about").navigation()
                    else if (json.optString("url") == ("bbjApp://registePage")) {
                        // Opens login with type 1 whether or not a user is logged in.
                        ARouter.getInstance().build("/user/login").withInt("type", 1).navigation(context)
                    } else if (json.optString("url") == ("bbjApp://partnerOutMoney")) {
                        ARouter.getInstance().build(if (User.isLogin()) "/fund/withdraw_partner" else "/user/login").withString("title", json.optString("title")).withInt("type", 1).navigation()
                    } else if (json.optString("url") == ("bbjApp://recharge"))
                        ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
                    else if (json.optString("url") == ("bbjApp://withdrawBTC"))
                        ARouter.getInstance().build(if (User.isLogin()) "/fund/withdraw" else "/user/login").withInt("index", 1).navigation()
                    else if (json.optString("url") == ("bbjApp://partnerHome")) {
                        val c = CouponsPackage()
                        c.partnerHome(context)
                    } else if (json.optString("url") == ("bbjApp://redHome")) {
                        // Builds base + "redHome" and opens it in a new web screen with a fixed
                        // title; logged-out users are sent to login with the same extras.
                        val baseUrl = WebUrlConfig.getUrl()
                        val loadUrl = baseUrl + "redHome"
                        ARouter.getInstance().build(if (User.isLogin()) "/rwp/web" else "/user/login").withString("title", "抢红包").withString("url", loadUrl).navigation()
                    } else if (json.optString("url") == ("bbjApp://tradeGuess")) {
                        // amount stays 0 when the field is absent.
                        var amount = 0
                        if (json.has("amount"))
                            amount = json.optInt("amount")
                        ARouter.getInstance().build(if (User.isLogin()) "/home/guess" else "/user/login").withInt("amount", amount).navigation()
                    }
                } else if ((json.optString("url")!!).contains("basePath://")) {
                    ARouter.getInstance().build("/rwp/web").withString("title", json.optString("title")).withString("url", url + json.optString("url").replace("basePath://", "")).navigation()
                } else
                    ARouter.getInstance().build("/rwp/web").withString("title", json.optString("title")).withString("url", json.optString("url")).navigation()
            }

        }

    }

    /**
     * Filled in initView from the intent or query, with their names crossed (see initView).
     */
    private var titleFromHtml: String? = null
    private var contentFromHtml: String? = null

    /**
     * With the permission granted, the dialog opens at once. Otherwise the system prompt's result
     * comes back through onRequestPermissionsResult, then EasyPermissions, then
     * onPermissionsGranted or onPermissionsDenied.
     */
    private fun handleSaveShareImage() {
        if (EasyPermissions.hasPermissions(context, *permissions)) {

            showShareImageDialog()

        } else {
            ActivityCompat.requestPermissions(context as Activity, permissions, REQUEST_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding here is what lets EasyPermissions call the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        showLongToast(getString(R.string.permission_denied_save_fail))
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LogUtils.d("onPermissionsGranted:$requestCode:${perms.size}")
        // Checks the full set again before opening the dialog.
        if (EasyPermissions.hasPermissions(context, *permissions)) {
            showShareImageDialog()
        }
    }

    /**
     * Storage write access, needed for the poster file and the gallery save in ShareImageDialog.
     */
    private val permissions = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun showShareImageDialog() {
        ShareImageDialog(context).show()
    }

    /**
     * 调用原生的分享
     */
    private fun share(jsonStr: String?) {
        try {
            val json = JSONObject(jsonStr)
            // JSON without "type" returns silently; parse errors are swallowed by the catch below.
            if (!json.has("type")) {
                return
            }
            if (json.optString("type") == "partner") {
                if (TextUtils.isEmpty(findViewById<BBJBridgeWebView>(R.id.web_x5).url)) {
                    showLongToast(getString(R.string.app_share_fail))
                } else {
                    val content = json.optString("content")
                    val title = json.optString("title")
                    createShareUrl(content, title)
                }
            } else if (json.optString("type") == "partner") {
                handleSaveShareImage()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 调用原生的分享高阶
     */
    fun createShareUrl(model: NewsNormalModel) {
        // Always an "invitation" link keyed by the user's uid. btnId, set by showShareInfo,
        // decides what happens with the returned link.
        var UID = ""
        if (!TextUtils.isEmpty(UserService.get().user?.uid))
            UID = UserService.get().user?.uid.toString()

        RetrofitManager.model.createShareUrl("invitation", UID).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy({
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                }) {
                    val url = it.retData.url
                    if (btnId == 0) {
                        // Link share; model.title and model.content must be non-null, and
                        // showShareInfo always fills them from optString.
                        shareUtils.umengShare(activity = context, targetUrl = it.retData.url, title = model.title!!, description = model.content!!, listener = shareListener)
                    } else {
                        //生成二维码
                        var bitmap = ZXingUtils.createQRImage(url, 400, 400)
                        // The link is drawn as a 400×400 QR code; day and week are passed empty.
                        createShareImage(model.content!!, model.title!!, "", "", bitmap)
                    }
                }

    }

    /**
     *
     * @param textContent 邀请文案
     * @param title 头信息
     * @param bitmap 二维码信息
     */


    fun createShareImage(textContent: String, title: String, day: String, week: String, bitmap: Bitmap) {
        // The current user must be non-null because of the !!. The view is laid out against this
        // activity before it is drawn into a bitmap.
        var shareView = ShareView(this).apply {
            setInfo(textContent, title, day, week, bitmap, "你的好友:${User.getCurrentUser()!!.user.nickname}", "送您 0.1BTC")
            //布局view
            layoutView(this@WebActivity)
        }
        openShareDialog(shareView.loadBitmapFromView())

    }

    /**
     * 打开手机分享弹框
     */
    fun openShareDialog(bitmap: Bitmap) {
        // The poster dialog is built in this order before show and ignores taps outside it;
        // shareListener reports the outcome.
        var adDialog = AdDialog(this, bitmap, shareListener)
        adDialog.onCreateView()
        adDialog.setUiBeforShow()
        adDialog.setCanceledOnTouchOutside(false)
        adDialog.show()
    }
    /**
     * Runs on the main thread and tells the page to show its red task point by calling
     * showRedTaskRedPoint with "1".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRedEvent(event: RedEvent) {
        Log.d("dev-test", "onRedEvent")
        findViewById<BBJBridgeWebView>(R.id.bridegview).callHandler("showRedTaskRedPoint", "1") {

        }
    }

    /**
     * Shows a ShareImageBitmapDrawable poster. Share scales it to 600×1027, writes
     * "rwp-shareBitmap.png" to external storage on a background thread, then shares that path on
     * the main thread. Save inserts the unscaled image into the gallery.
     */
    class ShareImageDialog(context: Context) : BaseDialog(context) {
        override fun getLayoutId(): Int {
            return R.layout.dialog_share_image
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val iv = findViewById<ImageView>(R.id.iv)
            val drawable = ShareImageBitmapDrawable(context)
            iv.background = drawable
            findViewById<View>(R.id.ll_share).setOnClickListener {
                dismiss()
                val bitmap = drawableToBitmap(drawable)
                val newBitmap = Bitmap.createScaledBitmap(bitmap, 600, 1027, true)
                val share = File(Environment.getExternalStorageDirectory(), "rwp-shareBitmap.png")
                try {
                    val t = Thread {
                        val out = FileOutputStream(share)
                        // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                        newBitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                        out.flush()
                        out.close()
                        // The handler brings the share call back to the main thread after the file
                        // is written.
                        handler.post { share(getContext(), share.absolutePath) }
                    }
                    t.start()
                } catch (e: Throwable) {
                    showLongToast(getContext().resources.getString(R.string.app_share_fail))
                }

            }
            findViewById<View>(R.id.ll_save).setOnClickListener {
                dismiss()
                // The success toast is scheduled 800 ms ahead; insertImage then runs right away on
                // this thread.
                handler.postDelayed({
                    showLongToast(getContext().resources.getString(R.string.save_image_success))
                }, 800)
                CapturePhotoUtils.insertImage(getContext().contentResolver, drawableToBitmap(drawable), getContext().resources.getString(R.string.app_share_poster), "")
            }
        }
    }

    /**
     * Shared by the link shares and the poster dialog. Only success and error show a toast; start
     * and cancel do nothing.
     */
    private val shareListener = object : UMShareListener {

        override fun onStart(platform: SHARE_MEDIA) {

        }

        override fun onResult(platform: SHARE_MEDIA) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel(platform: SHARE_MEDIA) {

        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()

        }
    }

    companion object {
        /**
         * Passed to requestPermissions and handed back to EasyPermissions in
         * onRequestPermissionsResult.
         */
        const val REQUEST_PERMISSION = 0x01
    }
}
