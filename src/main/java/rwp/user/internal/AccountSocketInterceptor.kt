package rwp.user.internal

import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.internal.RWP_SOCKET_CODE_SIGNATURE_INVALID
import ai.rrr.rwp.socket.internal.RWP_SOCKET_CODE_TOKEN_INVALID
import ai.rrr.rwp.socket.util.ProtocolUtil
import bizsocket.core.Interceptor
import bizsocket.core.RequestContext
import bizsocket.tcp.Packet
import com.alibaba.android.arouter.launcher.ARouter
import rwp.user.export.isLogin

/**
 * 账户相关socket请求返回拦截器：token 过期(16)或签名无效(110)时，交给主页面的 refresh_token
 * 处理（退出登录并打开登录页）。
 */
class AccountSocketInterceptor : Interceptor {

    /**
     * Returning false lets requests pass through unchanged.
     */
    override fun postRequestHandle(context: RequestContext?): Boolean = false

    /**
     * Only observes replies: it always returns false, so the reply still reaches its own handler.
     */
    override fun postResponseHandle(command: Int, responsePacket: Packet?): Boolean {
        // Once logged out there is no session left to expire, so later replies with these codes
        // do not open the login screen again.
        if (!User.isLogin()) {
            return false
        }
        // Content that is not JSON, such as a quote push, carries no code and gives 0.
        val code = ProtocolUtil.getResCode(responsePacket)
        if (code == RWP_SOCKET_CODE_TOKEN_INVALID || code == RWP_SOCKET_CODE_SIGNATURE_INVALID) {
            ARouter.getInstance()
                .build("/rwp/main")
                .withString("action", "refresh_token").navigation()
        }
        return false
    }
}
