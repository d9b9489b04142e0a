/*
 * Registers, at install time, a listener for the trade client's PUSH_CASK_TASK_COMPLETE
 * notification. Each successful push posts work to a Handler, and that work opens the
 * "/broker/cash_task_complete" screen only if a user is logged in.
 */
package rwp.broker

import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.http.bean.User
import android.content.Context
import android.os.Handler
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONObject
import rwp.user.export.isLogin

/**
 * @Description: 经纪人模块
 */

object BrokerModule : ai.rrr.rwp.base.Module {

    private val handler = Handler()

    private val pushCaskTaskCompleteResponseHandler by lazy {
        object : RwpResponseHandler<JSONObject>() {
            override fun onSuccess(command: Int, response: JSONObject) {
                // The route is opened from the handler's thread, not from the thread that
                // delivered the notification.
                handler.post {
                    // Login is checked when the posted task runs, not when the push arrives.
                    if (!User.isLogin())
                        return@post

                    ARouter.getInstance().build("/broker/cash_task_complete").navigation()
                }
            }
        }
    }

    override fun install(context: Context, buildType: String) {
        TradeClient.registerNotify(this, RwpCmd.PUSH_CASK_TASK_COMPLETE, pushCaskTaskCompleteResponseHandler)
    }

    override fun uninstall(context: Context) {
    }
}
