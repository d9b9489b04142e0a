/*
 * Routes an incoming deep link to the right screen and then closes itself without showing any UI.
 * The link is read from the "scheme_uri" extra or, failing that, from the intent data. A push
 * link's JSON payload can replace it with its "url" when "_type" is "nav". Paths in
 * skipLoginPathSet, or any path once the user is logged in, go on to the web page, the link's own
 * route or the main screen. All other paths are sent to the login route.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.base.utils.ActivityManager
import ai.rrr.rwp.http.bean.User

import android.app.Activity
import android.net.Uri
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils

import org.json.JSONObject

import rwp.user.export.isLogin

@Route(path = "/rwp/filter")
class SchemeFilterActivity : Activity() {

    // Paths that can be opened without being logged in
    private val skipLoginPathSet = HashSet<String>().apply {
        add("/rwp/login")
        add("/rwp/register_phone")
        add("/rwp/register_email")
        add("/rwp/recovery")
        add("/rwp/message_center")
        add("/rwp/profit_loss_setting")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra wins over intent.data; intent.data is only used when the extra is absent.
        var schemeUri = intent.getParcelableExtra<Uri>("scheme_uri")
        if (schemeUri == null) {
            schemeUri = intent.data
        }

        LogUtils.d("javaClass", "uri: $schemeUri")

        // This reads intent.data, not schemeUri, so a push link is only detected when the
        // launching intent's data carries isFromPush=true.
        if (intent.data?.getQueryParameter("isFromPush") == "true") {
            // 通知中心跳转过来的
            val payload = intent.data?.getQueryParameter("payload")
            if (payload != null) {
                // An unparsable payload gives null here, so the URI picked above is kept.
                val json = parseJSONObject(payload)
                if (json?.optString("_type") == "nav") {
                    schemeUri = Uri.parse(json.optString("url"))
                }
            }
        }

        val uri = schemeUri
        // A missing or empty link skips every check and just opens the main screen.
        if (uri != null && uri.toString().isNotEmpty()) {
            val action = uri.getQueryParameter("action")
            // A URI without a path is compared as "", so it needs a logged-in user.
            if (skipLoginPathSet.contains(uri.path ?: "") || User.isLogin()) {
                // 检查路径是不是常规的web页面
                if (uri.isCommonWebUrl()) {
                    ARouter.getInstance().build("/rwp/web")
                            .withString("url", uri.toString())
                            .navigation()
                } else if (ActivityManager.hasActivity(MainActivity::class.java)) {
                    ARouter.getInstance().build(uri)
                            .withString("action", action)
                            .navigation(this@SchemeFilterActivity)
                } else {
                    // Without MainActivity, main is started with the URI and action as extras.
                    ARouter.getInstance().build("/rwp/main")
                            .withParcelable("scheme_uri", uri)
                            .withString("action", action)
                            .navigation(this@SchemeFilterActivity)
                }
            } else {
                // The login route gets the URI as the "scheme_uri" extra.
                ARouter.getInstance().build("/user/login")
                        .withParcelable("scheme_uri", uri)
                        .navigation(this)
            }
        } else {
            ARouter.getInstance().build("/rwp/main").navigation(this)
        }

        // Runs after every branch, so this activity never stays on screen.
        finish()
    }

    /**
     * Returns null instead of throwing for any parse failure.
     */
    private fun parseJSONObject(message: String): JSONObject? {
        return try {
            JSONObject(message)
        } catch (e: Throwable) {
            null
        }
    }

}
