/*
 * Trade module that subscribes to the auto-close-order-history push when installed. When a push
 * arrives, it posts to a Handler, then opens AutoCloseOrderHistoryActivity with the push's content
 * text. It does this only if the user is logged in at that moment.
 */
package rwp.trade.internal

import ai.rrr.rwp.base.Module
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd

import android.content.Context
import android.os.Handler

import com.alibaba.android.arouter.launcher.ARouter

import org.json.JSONObject

import rwp.user.export.isLogin

object TradeModule : Module {

    /**
     * No looper is passed, so the Handler binds to the looper of the thread that first initialises
     * TradeModule.
     */
    private val handler = Handler()

    /**
     * Built on first use, which is the install call below.
     */
    private val autoCloseOrderHistoryResponseHandler by lazy {
        object : RwpResponseHandler<JSONObject>() {
            override fun onSuccess(command: Int, response: JSONObject) {
                handler.post {
                    // Login is checked when the posted block runs, so a push handled while logged
                    // out opens nothing.
                    if (!User.isLogin()) return@post // 未登录
                    val content: String = response.optString("content") ?: return@post
                    ARouter.getInstance().build("/trade/auto_close_order_history")
                        .withString("content", content)
                        .navigation()
                }
            }
        }
    }


    override fun install(context: Context, buildType: String) {
        TradeClient.registerNotify(
            this,
            RwpCmd.PUSH_AUTO_CLOSE_ORDER_HISTORY,
            autoCloseOrderHistoryResponseHandler
        )
    }

    override fun uninstall(context: Context) {
    }
}
