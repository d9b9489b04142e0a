/*
 * Receives Getui push SDK callbacks in a service. When the SDK reports a client id, the service
 * binds that id to the current user through bindGeTuiPush. When a pass-through message arrives, it
 * parses the UTF-8 payload as JSON and posts a local notification that opens SchemeFilterActivity,
 * carrying a "scheme_uri" extra only when optionMap._type is "nav". The other SDK callbacks are
 * empty, and on destroy it unregisters the login and logout callbacks that PushModule.install
 * registers.
 */
package ai.rrr.rwp.apn

import ai.rrr.rwp.R
import ai.rrr.rwp.base.ktx.content.currentProcessName
import ai.rrr.rwp.base.ktx.content.sendNotification
import ai.rrr.rwp.ui.activity.SchemeFilterActivity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import org.json.JSONObject
import rwp.user.export.UserService
import rwp.user.export.get

class GetuiIntentService : GTIntentService() {

    override fun onCreate() {
        super.onCreate()
        LogUtils.d(PushModule.TAG, "GetuiIntentService onCreate: ${currentProcessName}")
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    override fun onReceiveClientId(context: Context?, clientid: String?) {
        LogUtils.d(PushModule.TAG, "onReceiveClientId -> $clientid")
        // Runs each time the SDK hands over a client id, so the server mapping follows a new or
        // changed id.
        bindGeTuiPush()

    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        if (msg != null && msg.payload != null) {
            // Feedback for this task and message is sent before the payload is parsed, so it is
            // sent even when the payload is not valid JSON.
            PushManager.getInstance().sendFeedbackMessage(context, msg.taskId, msg.messageId, 90001)
            val message = msg.payload.toString(Charsets.UTF_8)
            Log.v(PushModule.TAG, "Getui onNotificationMessageArrived is called. " + message)
            // Null when the payload is not a JSON object, in which case no notification is shown.
            val apnMessage = parseJSONObject(message)

            if (apnMessage != null) {
                var title = apnMessage.optString("title")
                // optString returns an empty string for a missing key, so a missing title and an
                // empty title both fall back to the app name.
                if (TextUtils.isEmpty(title)) {
                    title = resources.getString(R.string.rwp_app_name)
                }
                val content = apnMessage.optString("content")
                val optionMap = apnMessage.optJSONObject("optionMap")

                // Null when optionMap is absent; then the "nav" check below fails and the intent
                // carries no URI.
                val type = optionMap?.optString("_type")
                val intent = Intent(applicationContext, SchemeFilterActivity::class.java)
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // This branch runs only when type equals "nav", which a null type cannot, so
                // optionMap is smart-cast to non-null inside it.
                if ("nav" == type) {
                    val url = optionMap.optString("url") ?: ""
                    val navUrl = Uri.parse(url)
                    intent.putExtra("scheme_uri", navUrl)
                }
                sendNotification(smallIcon = R.mipmap.ic_launcher, title = title, text = content, intent = intent)
            }
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(context: Context?, notificationMessage: GTNotificationMessage?) {

    }

    override fun onNotificationMessageClicked(context: Context?, notificationMessage: GTNotificationMessage?) {

    }

    /**
     * runCatching turns a JSONException from malformed input into null instead of letting it
     * escape the SDK callback.
     */
    private fun parseJSONObject(message: String): JSONObject? {
        return runCatching { JSONObject(message) }.getOrNull()
    }

    override fun onDestroy() {
        UserService.get().unregisterLoginCallbacks(pushLoginCallback)
        UserService.get().unregisterLogoutCallbacks(pushLogoutCallback)
        super.onDestroy()
    }
}
