/*
 * Hosts a hybrid web page in a bridge WebView and links it to native screens, the session token
 * and sharing. initView loads url, picks the title and share text from intent extras or from url's
 * query, installs the web and chrome clients, applies an optional toolbar colour and then
 * registers the JavaScript handlers. Each onResume pushes the token to the page, but only when the
 * loaded page shares url's scheme and host, and it reloads once after a login flag is set in
 * preferences. The page's handlers route to login, deposit, trade, invite and real-name screens
 * through ARouter. setUrl must run before initView to change the first page loaded.
 */
package ai.rrr.rwp.ui.Fragment

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.net.splitQueryParameters
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.utils.shareUtils
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.ui.BBJBridgeWebView
import ai.rrr.rwp.ui.widget.BBJBridgeWebViewClient

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bbj.framework.hybrid.BridgeWebView
import com.bbj.framework.hybrid.CallBackFunction
import com.bbj.framework.hybrid.DefaultHandler
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import org.json.JSONObject

import rwp.fund.export.MoneyCenter
import rwp.newsstream.ShareView2
import rwp.newsstream.widget.AdDialog
import rwp.trade.internal.model.WebUrlConfig
import rwp.user.export.get
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin
import rwp.user.export.UserService
import rwp.user.internal.AppConfigSharedPreferences

/**
 * Registered with ARouter under this path so other modules can build the fragment by path alone.
 */
@Route(path = "/rwp/fragment/web")
class RedPackage : BaseFragment() {
    /**
     * Page loaded by initView unless setUrl replaced it first; onResume also reloads it, and
     * isPageFromHostOf compares against it before any token is released.
     */
    private var url = "https://red.example"
    override fun getLayoutId(): Int = R.layout.fragment_redpackage

    /**
     * Filled from the share extras in initView.
     */
    private var titleFromHtml: String? = null
    private var contentFromHtml: String? = null
    /**
     * Set to true by initView once a title is found in the intent or the query.
     */
    private var hasTitle: Boolean = false

    /**
     * A null or empty url loads nothing but is still logged; the early return covers a layout
     * without the bridge view.
     */
    private fun loadUrl(url: String?) {
        if (view!!.findViewById<BBJBridgeWebView>(R.id.bridegview) == null) {
            return
        }

        if (!TextUtils.isEmpty(url)) {
            view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).loadUrl(url)
        }
        LogUtils.d("load jumpUrl: $url")
    }

    public fun getUrl(): String {
        return url
    }

    /**
     * Calling this after initView does not reload the page, but it changes what onResume reloads
     * and which origin callJs and getToken accept.
     */
    public fun setUrl(url: String) {
        this.url = url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // Fallback handler for bridge messages that name no registered handler.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).setDefaultHandler(DefaultHandler())

        Log.d("core", url)
        loadUrl(url)
        val uri = Uri.parse(url)
        val params = uri.splitQueryParameters()
        var title: String? = null
        // The intent extra wins over the query; with no extra and a query of title=Gift, title
        // becomes "Gift".
        title = if (mActivity.intent.getStringExtra("title") != null) {
            mActivity.intent.getStringExtra("title")
        } else {
            params["title"]
        }
        var shareContent = mActivity.intent.getStringExtra("shareContent")
        var shareTitle = mActivity.intent.getStringExtra("shareTitle")
        // The fallback reads the query key "shareContent" into shareTitle, while shareContent
        // itself comes only from the intent.
        if (shareTitle == null) {
            shareTitle = params["shareContent"]
        }
        titleFromHtml = shareTitle
        contentFromHtml = shareContent

        if (title != null) {
            hasTitle = true
        }

        // The client is built around the same bridge view so it can service that view's bridge
        // traffic.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).webViewClient = BBJBridgeWebViewClient(view!!.findViewById<BBJBridgeWebView>(R.id.bridegview))
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).webChromeClient = (object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar hides at 100 and otherwise shows the value, so a report of 40 leaves it
                // visible at 40.
                if (newProgress == 100) {
                    this@RedPackage.view!!.findViewById<ProgressBar>(R.id.progressView1).visibility = View.GONE
                } else {
                    this@RedPackage.view!!.findViewById<ProgressBar>(R.id.progressView1).visibility = View.VISIBLE
                    this@RedPackage.view!!.findViewById<ProgressBar>(R.id.progressView1).progress = newProgress
                }
            }
        })
        val toolbarColorString = mActivity.intent.getStringExtra("toolbar_bg_color")
        if (toolbarColorString != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
            // extra must be a valid colour string such as "#RRGGBB".
            val toolbarColor = Color.parseColor(toolbarColorString)
            setToolbarColor(toolbarColor)
        }
        // Runs after the clients are set, so handlers are ready before the page's script can reach
        // them.
        registerHandler()
    }

    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onResume() {
        super.onResume()
        // The token is pushed again on every resume, so a login done on another screen reaches a
        // page that is already open.
        callJs()
        // The flag is consumed once: the page reloads, then the flag is cleared so later resumes
        // skip the reload.
        if (Ex.Perference(mActivity).getBoolean("login_state")) {
            loadUrl(url)
            Ex.Perference(mActivity).putBoolean("login_state", false)
        }
    }

    /**
     * Only a finished share or a failed share shows a toast; start and cancel are ignored.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {}
        override fun onResult(platform: SHARE_MEDIA) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel(platform: SHARE_MEDIA) {}
    }


    /**
     * Asks the server for a share link and then shares it through Umeng. With no "imgurl" extra
     * the scene is "invitation" and id is the user's uid, or "" with no uid; with an image the
     * scene is "newsDetail" and id is the "newsID" extra, or "". The request is dropped at
     * ON_DESTROY, and any error shows the failure toast.
     */
    fun createShareUrl(shareContent: String, shareTitle: String) {

        val imgUrl: String? = mActivity.intent.getStringExtra("imgurl")

        var scene = ""
        var id = ""

        if (!TextUtils.isEmpty(UserService.get().user?.uid)) {
            id = UserService.get().user?.uid.toString()
        }


        if (TextUtils.isEmpty(imgUrl)) scene = "invitation" else scene = "newsDetail"

        if (!TextUtils.isEmpty(imgUrl)) id = mActivity.intent.getStringExtra("newsID") ?: ""


        RetrofitManager.model.createShareUrl(scene, id).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()


        }, onNext = {
            val link = it.retData.url

            if (TextUtils.isEmpty(imgUrl)) {
                // The invitation share replaces the shareContent argument with this fixed text and
                // sends no image.
                val shareContent = "来就送0.1BTC劵，边挖矿，边交易，百倍杠杆，秒变大富翁！"
                shareUtils.umengShare(mActivity, link, shareTitle, shareContent, shareListener)
            } else {
                // The news share also passes the image URL from the intent.
                shareUtils.umengShare(mActivity, link, imgUrl, shareTitle, shareContent, shareListener)
            }

        })


    }


    /**
     * Window.setStatusBarColor exists only from API 21, so older devices get the toolbar colour
     * alone.
     */
    private fun setToolbarColor(toolbarColor: Int) {
        view!!.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(toolbarColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.window.statusBarColor = toolbarColor
        }
    }


    /**
     * Sends two bridge calls in order. setBBJToken carries {"token": ...}, then refrshHomeRequests
     * carries "666". Both callbacks only log.
     */
    fun callJs() {
        if (view!!.findViewById<BBJBridgeWebView>(R.id.bridegview) != null) {
            Ex.Log().d("进来调试了-----1111----")
            val jsonObject: JSONObject = JSONObject()
            val webView = view!!.findViewById<BBJBridgeWebView>(R.id.bridegview)
            // The token is blanked when the loaded page's scheme or host differs from url, for
            // example after the page navigated to another site.
            jsonObject.put("token", if (webView.isPageFromHostOf(url)) RetrofitManager.token else "")
            webView.callHandler("setBBJToken", jsonObject.toString(), CallBackFunction { data ->
                Ex.Log().d("进来调试了-----2222----")
            })
        }
        if (view!!.findViewById<BBJBridgeWebView>(R.id.bridegview) != null) {
            Ex.Log().d("进来调试了-----3333----")
            view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).callHandler("refrshHomeRequests", "666", CallBackFunction { data ->
                Ex.Log().d("进来调试了-----4444----")
            })
        }

    }


    private fun registerHandler() {

        // Answers {"token": ""} when there is no session token or the page's origin differs from
        // url; otherwise it returns the real token.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("getToken") { data, function ->
            val s = "指定接收到js的数据：$data"
            Ex.Log().d("-------")
            val jsonObject: JSONObject = JSONObject()
            if (StringUtils.isEmpty(RetrofitManager.token) || !view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).isPageFromHostOf(url)) {
                jsonObject.put("token", "")
                Ex.Log().d("---1111----")
                function.onCallBack(jsonObject.toString())
            } else {
                Ex.Log().d("---22222----")
                jsonObject.put("token", RetrofitManager.token)
                function.onCallBack(jsonObject.toString())
            }
        }

        // Opens login without answering the callback.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("showLogin") { data, function ->
            Ex.Log().d("----去登陆---")
            ARouter.getInstance().build("/user/login").navigation()
        }

        // Builds a share image from fixed values and replies with a fixed token JSON, whatever
        // data holds.
        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("submitFromWeb") { data, function ->
            val s = "指定接收到js的数据：$data"
            Log.d("123", s)
            createShareImage("1.2", 3)
            val jsonObject: JSONObject = JSONObject()
            jsonObject.put("token", "122")
            Ex.Log().d("-------" + jsonObject)
            function.onCallBack(jsonObject.toString())

        }

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoTradeView") { data, function ->
            val s = "指定接收到js的数据：$data"
            Log.d("123", s)
            // Direction 2 is passed on to the trade screen as EXTRA_BUY_DIR; the Umeng event "mz"
            // is recorded as well.
            buy(2)
            umengEvent(context, "mz")
            function.onCallBack("java指定接收完毕，并回传数据给js")
        }

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoDeposit") { data, function ->
            val s = "指定接收到js的数据：$data"
            Log.d("123", s)
            // A logged-out user is sent to login instead of the deposit screen.
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            umengEvent(context, "cz2")
            function.onCallBack("java指定接收完毕，并回传数据给js")
        }

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoShareTimeNews") { data, function ->
            val s = "指定接收到js的数据：$data"
            Log.d("123", s)
            // Opens the main screen with action "jpush" so it can pick which tab or page to show.
            ARouter.getInstance().build("/rwp/main").withString("action", "jpush").navigation()
            function.onCallBack("java指定接收完毕，并回传数据给js")
        }

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoInviteFriend") { data, function ->
            val s = "指定接收到js的数据：$data"
            Log.d("123", s)
            ARouter.getInstance().build(if (User.isLogin()) "/profile/share" else "/user/login").navigation()
            umengEvent(context, "fxsq1")
            function.onCallBack("java指定接收完毕，并回传数据给js")
        }

        view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).registerHandler("gotoRealName") { data, function ->
            val s = "指定接收到js的数据：$data"
            Log.d("123", s)
            // Only the last path calls back to JavaScript. A logged-out user gets nothing,
            // kyc_status 2 shows a toast, and kyc_status 1 opens the result screen with status 1.
            if (!User.isLogin()) {
                return@registerHandler
            }
            if (User.getCurrentUser()?.user?.kyc_status == 2) {
                showLongToast("已实名")
                return@registerHandler
            }
            if (User.getCurrentUser()?.user?.kyc_status == 1) {
                ARouter.getInstance().build("/account/realname_result").withInt("status", 1).navigation()
                return@registerHandler
            }
            ARouter.getInstance().build("/account/realname").navigation()
            umengEvent(context, "smrz1")
            function.onCallBack("java指定接收完毕，并回传数据给js")
        }

    }

    /**
     * When MoneyCenter already holds a balance, it navigates at once. Otherwise it fetches the
     * balance and freeze amounts, seeds MoneyCenter with them and then navigates. The progress
     * indicator is hidden on both the success and the error path. An error shows the API's message
     * for API exceptions and the generic network string for anything else.
     */
    private fun buy(buyDir: Int) {
        if (MoneyCenter.isBalanceAvailable()) {
            ARouter.getInstance()
                    .build("/trade/buy")
                    .withInt("EXTRA_BUY_DIR", buyDir)
                    .navigation()
            return
        }
        showProgress()
        RetrofitManager.model
                .getLeftMoney()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                }, onNext = {
                    MoneyCenter.init(it.retData.balance, it.retData.freeze)
                    ARouter.getInstance()
                            .build("/trade/buy")
                            .withInt("EXTRA_BUY_DIR", buyDir)
                            .navigation()
                    hideProgress()
                })
    }

    /**
     * The view is laid out against the activity before loadBitmapFromView captures it, so the
     * bitmap has real dimensions; activity!! throws if the fragment is detached.
     */
    fun createShareImage(money: String, num: Int) {
        var shareView2 = ShareView2(activity!!)
        shareView2.setInfo(money, num)
        shareView2.layoutView(activity!!)
        var bitmap = shareView2.loadBitmapFromView()
        openShareDialog(bitmap)
    }

    fun openShareDialog(bitmap: Bitmap) {
        // The dialog's own build and pre-show setup run before show, and touches outside it do not
        // close it.
        val dialog = AdDialog(activity, bitmap)
        dialog.onCreateView()
        dialog.setUiBeforShow()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * A logged-out user goes to login. Otherwise a first-time partner gets the "partnerRule" page
     * and the flag is cleared, so the next call gets "partnerHome". The flag is read for the url
     * before it is cleared, so the first call still builds the rule page.
     */
    fun partnerHome() {
        if (!User.isLogin()) {
            ARouter.getInstance().build("/user/login").navigation()
            return
        } else {
            var url: String? = null
            url = WebUrlConfig.getUrl() + (if (AppConfigSharedPreferences.getSharedPreferences(context).isFirstPartner) "partnerRule" else "partnerHome")
            val webTitle = "合伙人"
            if (AppConfigSharedPreferences.getSharedPreferences(context).isFirstPartner) {
                AppConfigSharedPreferences.getSharedPreferences(context).isFirstPartner = (false)
            }
            ARouter.getInstance()
                    .build(if (User.isLogin()) "/rwp/web" else "/user/login")
                    .withString("title", webTitle)
                    .withBoolean("enableShare", false)
                    .withString("url", url).navigation()
        }
    }


}

/**
 * Matches scheme and host without regard to letter case and ignores port, path and query. It
 * returns false when nothing is loaded yet or url has no host. An HTTP page never matches an HTTPS
 * url, even on the same host.
 */
fun BridgeWebView.isPageFromHostOf(url: String): Boolean {
    val current = this.url ?: return false
    val expected = Uri.parse(url)
    val loaded = Uri.parse(current)
    return expected.host != null &&
            expected.scheme.equals(loaded.scheme, ignoreCase = true) &&
            expected.host.equals(loaded.host, ignoreCase = true)
}
