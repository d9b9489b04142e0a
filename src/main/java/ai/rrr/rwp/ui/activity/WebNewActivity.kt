/*
 * Shows a WebView page whose address is read from ConfigCenter under "web_new_url". The toolbar
 * title, toolbar colour and share button are set from intent extras. onCreate runs initView, which
 * loads the page and wires the chrome client and share button. It then runs registerHandler, which
 * exposes named bridge handlers that the page's script can call. Pressing share asks the backend
 * for a share URL through createShareUrl and passes it, with the chosen title and content, to
 * shareUtils; shareListener shows the result toasts. Storage permission for saving an image goes
 * through ActivityCompat, and the result is routed to the EasyPermissions callbacks.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.net.splitQueryParameters
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.JSONUtils
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.utils.shareUtils
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.util.share

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bbj.framework.hybrid.BridgeHandler
import com.bbj.framework.hybrid.DefaultHandler
import com.blankj.utilcode.util.LogUtils
import com.tencent.smtt.sdk.WebView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_web_new.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import rwp.user.export.get
import rwp.user.export.getCurrentUser
import rwp.user.export.UserService

@Route(path = "/rwp/webnew")
class WebNewActivity : BaseActivity(),
        EasyPermissions.PermissionCallbacks {
    private var  TAG : String = WebActivity.javaClass.simpleName
    /**
     * Holds the "shareTitle" value resolved in initView; the share button tries it first when
     * picking a title and second when picking content.
     */
    private var titleFromHtml : String?=null
    /**
     * Holds the "shareContent" intent extra; the share button tries it first when picking content.
     */
    private var contentFromHtml : String?=null
    /**
     * Set only when initView finds a title, so page titles reported to onReceivedTitle no longer
     * replace it.
     */
    private var hasTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_new)
        initView()
        registerHandler()

    }

    /**
     * Empty URLs are not loaded but are still logged; nothing happens at all while web_x5 is null.
     */
    private fun loadUrl(url: String) {
        if (web_x5 != null) {
            if (!TextUtils.isEmpty(url)) {
                web_x5.loadUrl(url)
            }
            LogUtils.d("load jumpUrl: $url")
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        web_x5.defaultHandler = DefaultHandler()
        // The page address comes from ConfigCenter, not the intent; the same value is parsed for
        // query parameters and checked again by the share button.
        val initUrl = ConfigCenter.getString("web_new_url")
        Log.d("core", initUrl)
        loadUrl(initUrl)

        val url = Uri.parse(initUrl)

        val queryStringMap = url.splitQueryParameters()
        // Intent extras win over the query string: with no "title" extra and a query of
        // "?title=Hi", title becomes "Hi".
        val title = intent.getStringExtra("title") ?: queryStringMap["title"]
        // Unlike title and shareTitle, the content has no query-string fallback.
        val shareContent = intent.getStringExtra("shareContent")
        val shareTitle = intent.getStringExtra("shareTitle") ?: queryStringMap["shareTitle"]

        titleFromHtml = shareTitle
        contentFromHtml = shareContent

        if (title != null) {
            toolbar_title.text = title
            hasTitle = true
        }


        web_x5.setWebChromeClient(object : com.tencent.smtt.sdk.WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!hasTitle) {
                    toolbar_title.text = title
                }
            }

            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                // Progress runs from 0 to 100; at 100 the bar is hidden, and any other value shows
                // it with that progress.
                if (newProgress == 100) {
                    //设置交互逻辑 隐藏进度条
                    progressView.visibility = View.GONE
                } else {
                    progressView.visibility = View.VISIBLE
                    progressView.progress = newProgress
                }
            }
        })



        val toolbarBgColor = intent.getStringExtra("toolbar_bg_color")
        if (toolbarBgColor != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
            val toolbarColor = Color.parseColor(toolbarBgColor)
            setToolbarColor(toolbarColor)
        }
        // The button is visible only when the "enableShare" extra is true, which defaults to
        // false.
        ib_share.showElseGone { intent.getBooleanExtra("enableShare", false)}

        ib_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // With an empty page address, a failure toast is shown and no share request is
                // made.
                if (TextUtils.isEmpty(initUrl)) {
                    this@WebNewActivity.showLongToast(getString(R.string.app_share_fail))
                } else {
                    var shareTitle1 = titleFromHtml
                    var shareContent1 = contentFromHtml

                    // let's prepare share title
                    if (TextUtils.isEmpty(shareTitle1)) {
                        // Title chain: titleFromHtml, then the resolved toolbar title, then the
                        // app name; with no shareTitle and a title of "Hi", the share title is
                        // "Hi".
                        shareTitle1 = title
                    }
                    if (TextUtils.isEmpty(shareTitle1)) {
                        shareTitle1 = getString(R.string.rwp_app_name)
                    }

                    // let's prepare share content
                    if (TextUtils.isEmpty(shareContent1)) {
                        // Content chain: contentFromHtml, then titleFromHtml, then the app name.
                        // Both chains end in a resource string, so the !! on the next call always
                        // finds a value.
                        shareContent1 = titleFromHtml
                    }
                    if (TextUtils.isEmpty(shareContent1)) {
                        shareContent1 = getString(R.string.rwp_app_name)
                    }
                    createShareUrl(shareContent1!!, shareTitle1!!)
                }

            }
        })

    }

    /**
     * The type and id depend on the "imgurl" extra. Without it, the type is "invitation" and the
     * id is the current user's uid, or "" when there is no user or the uid is empty. With it, the
     * type is "newsDetail" and the id is the "newsID" extra instead.
     */
    fun createShareUrl(shareContent: String, shareTitle: String) {
        val imgUrl = intent.getStringExtra("imgurl")
        var UID = ""
        if (UserService.get().getUser()?.uid?.isNotEmpty() == true) {
            UID =UserService.get().getUser()?.uid.toString()
        }
        var typeString =""
        if (TextUtils.isEmpty(imgUrl)) {
            typeString = "invitation"
        } else {
            UID = intent.getStringExtra("newsID") ?: ""
            typeString = "newsDetail"
        }
        // The request is disposed at ON_DESTROY. On success, the invitation branch shares a fixed
        // promotional text in place of shareContent, while the news branch also passes the image
        // URL.
        RetrofitManager.model.createShareUrl(typeString,UID)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = { Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show() },
                        onNext = {
                            var url = it.retData.url
                            if(TextUtils.isEmpty(imgUrl)){
                                var shareContent = "来就送0.1BTC，活动期间送到赚为止，机会不可多得！"
                                shareUtils.umengShare(this@WebNewActivity, url, shareTitle, shareContent, shareListener)
                            }else{
                                shareUtils.umengShare(this@WebNewActivity, url, imgUrl, shareTitle, shareContent, shareListener)
                            }
                        }
                )
    }

    private fun setToolbarColor(toolbarColor: Int) {
        toolbar.setBackgroundColor(toolbarColor)
        // Window.setStatusBarColor exists only from Lollipop on, so older devices get just the
        // toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = toolbarColor
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through the WebView history and consumes the key; default handling runs
        // only when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_x5.canGoBack()) {
            web_x5.goBack()
            LogUtils.d(TAG, "webview goback")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each handler is keyed by the name the page script calls, and data is the JSON text the page
     * sends.
     */
    private fun registerHandler() {
        web_x5.registerHandler("finish") { data, _ -> finish() }
        // optString returns "" for a missing "url", so the handler navigates only when a URL is
        // given, passing it as a Uri to the "/rwp/filter" route.
        web_x5.registerHandler("nav") { data, _ ->
            val json = JSONUtils.parseJSONObject(data)
            if (json != null) {
                val url = json.optString("url")
                if (!TextUtils.isEmpty(url)) {
                    ARouter.getInstance().build("/rwp/filter").withParcelable("scheme_uri", Uri.parse(url)).navigation()
                }
            }
        }
        // A bad or missing colour throws inside the try and is ignored, so the toolbar keeps its
        // current colour.
        web_x5.registerHandler("toolbar_bg_color") { data, _ ->
            val json = JSONUtils.parseJSONObject(data)
            if (json != null) {
                try {
                    val toolbarColor = Color.parseColor(json.optString("color"))
                    setToolbarColor(toolbarColor)
                } catch (ignored: Throwable) {
                }

            }
        }
        // Sharing needs a non-empty url, while title and content may be "" because of the
        // optString defaults. The "ljfx" event is logged even when nothing is shared.
        web_x5.registerHandler("share") { data, _ ->
            val json = JSONUtils.parseJSONObject(data)
            Log.d(TAG, "json: $json")
            if (json != null) {
                val url = json.optString("url")
                val title = json.optString("title")
                val content = json.optString("content")
                if (!TextUtils.isEmpty(url)) {
                    share(this@WebNewActivity,url, title, content)
                }
            }
            umengEvent(context, "ljfx");
        }
        //保存分享海报到本地
        web_x5.registerHandler("save_share_image") { data, _ ->
            handleSaveShareImage()
            umengEvent(context, "fxtp");
        }
        web_x5.registerHandler("share_get_coupon_rule_click", BridgeHandler { data, function ->
            umengEvent(context, "sqgz");
        })

        // The callback receives keys "user" (mobile), "userid" (name) and "usertoken" (token).
        // JSONObject.put with a null value removes the key, so with no current user the page
        // receives "{}".
        web_x5.registerHandler("get_user_info", BridgeHandler { data, function ->
            val json = JSONObject()
            json.put("user",User.getCurrentUser()?.user?.mobile)
            json.put("userid",User.getCurrentUser()?.user?.name)
            json.put("usertoken",User.getCurrentUser()?.token)
            function.onCallBack(json.toString())
        })
        web_x5.registerHandler("controlShare", BridgeHandler { data, function ->
            try {
                // A body that is not valid JSON throws here, and the catch swallows it.
                var jsonDate = JSONObject(data)
                val shareState = jsonDate.optInt("controlShare")
            } catch (e: Throwable) {
            }
        })
        // The fixed reply is sent only when data parses as JSON; otherwise the exception is
        // swallowed and the page's callback is never invoked.
        web_x5.registerHandler("clickHeadImage", BridgeHandler { data, function ->
            try {
                Log.e("clickHeadImage","clickHeadImage")
                var jsonDate = JSONObject(data)
                val clickHeadImage = jsonDate.optInt("clickHeadImage")
                function.onCallBack("ssszssdddd")
            } catch (e: Throwable) {
            }
        })

    }

    /**
     * Permission is requested only when it is missing, tagged with REQUEST_PERMISSION so the
     * result can be matched.
     */
    private fun handleSaveShareImage() {
        // 检查存储权限，没有则去请求
        if(EasyPermissions.hasPermissions(context, *permissions)){

        }else{
            ActivityCompat.requestPermissions(context as Activity, permissions, REQUEST_PERMISSION)
        }
    }

    //请求的读写权限
    private val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this)
    }
    /**
     * 分享回调
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
            // Called by the share SDK when sharing succeeds.
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            // Called when sharing fails, showing the same toast as a failed share-URL request.
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel(platform: SHARE_MEDIA) {

        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        // Any denial, for any request code, shows the save-failed message.
        showLongToast(getString(R.string.permission_denied_save_fail))
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Logs the request code and the number of permissions granted, for example
        // "onPermissionsGranted:1:1".
        LogUtils.d("onPermissionsGranted:" + requestCode + ":" + perms.size)
        if(EasyPermissions.hasPermissions(context, *permissions)){

        }
    }

    companion object {
        /**
         * Passed to requestPermissions and returned as requestCode in the permission callbacks.
         */
        const val REQUEST_PERMISSION = 1
    }
}
