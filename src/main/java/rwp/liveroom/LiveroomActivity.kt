/*
 * A routed screen that shows a web page in an X5 WebView under a toolbar with a title and a share
 * button, and lets the page call native actions through named bridge handlers. onCreate inflates
 * the layout, then initView loads the "url" extra and sets the title, toolbar color and share
 * button from intent extras, then registerHandler wires the bridge handlers. Two fields tie these
 * together: hasTitle stops page titles from replacing an explicit title, and titleFromHtml keeps
 * the latest page title for sharing. The back key steps back through WebView history before
 * leaving the screen.
 */
package rwp.liveroom

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.net.splitQueryParameters
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.JSONUtils
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.ui.Fragment.isPageFromHostOf
import com.bbj.framework.hybrid.DefaultHandler
import ai.rrr.rwp.util.share
import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_liveroom.*
import org.json.JSONObject
import rwp.trade.internal.model.WebUrlConfig
import rwp.user.export.currentUser

@Route(path = "/live_room/detail")
class LiveroomActivity :BaseActivity(){
    private val TAG = LiveroomActivity::class.java.simpleName
    /**
     * Set to true once a title comes from the intent extra or from the URL's query string, so page
     * titles no longer replace it.
     */
    private var hasTitle: Boolean = false
    // 从网页标题中获取的标题
    private var titleFromHtml: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liveroom)

        initView()
        registerHandler()
    }

    /**
     * An empty or null url loads nothing but is still logged.
     */
    private fun loadUrl(url : String?) {
        if (web_x5 != null) {
            if (!TextUtils.isEmpty(url))
                web_x5.loadUrl(url)
            LogUtils.d("load jumpUrl: " + url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        web_x5.setDefaultHandler(DefaultHandler())
        val url = intent.getStringExtra("url")
        url?.let { loadUrl(url) }
        // A null url is parsed as an empty string, which gives an empty query map, so the fallback
        // below simply finds no title.
        val uri = Uri.parse(url.orEmpty())
        val queryStringMap = uri.splitQueryParameters()

        // If there is no "title" extra, a url ending in ?title=Live puts "Live" in the toolbar.
        var title = intent.getStringExtra("title")
        if (title == null)
            title = queryStringMap["title"]
        title?.let {
            toolbar_title.text = title
            hasTitle = true
        }

        web_x5.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

                if (!hasTitle) {
                    toolbar_title.text = title
                }
                // Stored on every page title, even when the toolbar keeps its explicit title, so
                // sharing can use it.
                this@LiveroomActivity.titleFromHtml = title
            }
        }

        val toolbarBgColor = intent.getStringExtra("toolbar_bg_color")
        toolbarBgColor?.let {
            // Expects a color string Color.parseColor accepts, such as "#RRGGBB".
            val toolbarColor = Color.parseColor(toolbarBgColor)
            this.setToolbarColor(toolbarColor)
        }

        // The share button stays visible when the enableShare extra is absent.
        ib_share.showElseGone { intent.getBooleanExtra("enableShare", true) }
        ib_share.setOnClickListener {
            if (TextUtils.isEmpty(url))
                showLongToast(getString(R.string.app_share_fail))
            else {
                // Each value falls back to the other one, then to the app name; with no explicit
                // title and page title "Room A", both title and content become "Room A".
                var shareTitle = titleFromHtml
                var shareContent = title
                if (TextUtils.isEmpty(shareTitle)) shareTitle = title
                if (TextUtils.isEmpty(shareTitle)) shareTitle = getString(R.string.rwp_app_name)
                if (TextUtils.isEmpty(shareContent)) shareContent = titleFromHtml
                if (TextUtils.isEmpty(shareContent)) shareContent = getString(R.string.rwp_app_name)
                // url is non-empty on this branch, so the non-null assertion holds.
                share(this@LiveroomActivity, url!!, shareTitle, shareContent)
            }
        }
    }

    private fun setToolbarColor(toolbarColor: Int) {
        toolbar.setBackgroundColor(toolbarColor)

        // Window.statusBarColor exists only from API 21, so older devices recolor just the
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Update the status bar's background color
            val window = this.window
            window.statusBarColor = toolbarColor
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the page history first and only leaves the screen when the history is
        // empty.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_x5.canGoBack()) {
            web_x5.goBack()
            LogUtils.d(TAG, "webview goback")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each handler is looked up by the name the page sends; data is the page's string payload, and
     * callback returns a string to the page.
     */
    private fun registerHandler() {
        web_x5.registerHandler("finish") { _, _ ->
            finish()
        }
        web_x5.registerHandler("nav") { data, _ ->
            val json = JSONUtils.parseJSONObject(data)
            if (json != null) {
                val url = json.optString("url")
                if (!TextUtils.isEmpty(url)) {
                    // Hands the page's url, parsed as a Uri, to the "/rwp/filter" route under the
                    // "scheme_uri" key.
                    ARouter.getInstance().build("/rwp/filter").withParcelable("scheme_uri", Uri.parse(url)).navigation()
                }
            }
        }
        web_x5.registerHandler("toolbar_bg_color") {data, _ ->
            val json = JSONUtils.parseJSONObject(data)
            if (json != null) {
                // A color string that cannot be parsed is dropped and the toolbar keeps its color.
                try {
                    val toolbarColor = Color.parseColor(json.optString("color"))
                    setToolbarColor(toolbarColor)
                } catch (t: Throwable) {
                }
            }
        }

        web_x5.registerHandler("share") { data, _ ->
            val json = JSONUtils.parseJSONObject(data)
            Log.d(TAG, "json: $json")
            json?.let {
                val url = json.optString("url")
                val title = json.optString("title")
                val content = json.optString("content")
                if (!TextUtils.isEmpty(url))
                    share(this, url, title, content)
            }
            // The analytics event is sent even when the payload or its url is missing.
            umengEvent(context, "ljfx")
        }
        web_x5.registerHandler("share_get_coupon_rule_click") { _, _ ->
            umengEvent(context, "sqgz")
        }
        web_x5.registerHandler("get_user_info") { _, callback ->
            val json = JSONObject()
            // User fields go only to pages whose host matches WebUrlConfig's url; any other page
            // gets "{}", and null values leave their keys out.
            if (web_x5.isPageFromHostOf(WebUrlConfig.getUrl())) {
                json.put("user", User.currentUser?.user?.mobile)
                json.put("userid", User.currentUser?.user?.name)
                json.put("usertoken", User.currentUser?.token)
            }
            callback.onCallBack(json.toString())
        }
        web_x5.registerHandler("controlShare") {data, _ ->
            try {
                // A missing key reads as 0 and hides the button; a payload that is not JSON
                // throws, and the button is left unchanged.
                val controlShare = JSONObject(data).optInt("controlShare")
                ib_share.showElseGone { controlShare != 0 }
            } catch (t: Throwable) {
            }
        }
    }
}
