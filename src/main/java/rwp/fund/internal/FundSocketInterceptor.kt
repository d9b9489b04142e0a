/*
 * Watches incoming socket packets and copies successful balance and hold-order replies into
 * DataManager. Each packet is parsed once, and its command decides which model Gson builds from
 * the "info" field. Nothing is cached while logged out, and both hooks always return false.
 */
package rwp.fund.internal

import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.OrderDatas
import ai.rrr.rwp.socket.util.ProtocolUtil
import bizsocket.core.Interceptor
import bizsocket.core.RequestContext
import bizsocket.tcp.Packet
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import rwp.user.export.isLogin

/**
 * 资金相关socket请求返回拦截器
 */
class FundSocketInterceptor : Interceptor {

    /**
     * One Gson instance is reused for every packet.
     */
    private val gson = Gson()

    override fun postRequestHandle(context: RequestContext?): Boolean = false

    override fun postResponseHandle(command: Int, responsePacket: Packet?): Boolean {
        // When logged out the packet is not parsed, so a late reply cannot refill the cache after
        // logout.
        if (!User.isLogin()) {
            return false
        }
        // Malformed content falls back to an empty object, so parsing never throws here and the
        // success checks below decide.
        val json = try {
            JSONObject(responsePacket?.content)
        } catch (e: JSONException) {
            JSONObject()
        }

        if (responsePacket?.command == RwpCmd.QUERY_BALANCE.value && ProtocolUtil.isSuccessResponse(json)) {
            // optString gives "" when "info" is missing, and Gson returns null for empty input, so
            // account can be stored as null.
            val account = gson.fromJson(json.optString("info"), Account::class.java)
            DataManager.account = account
        }

        if (responsePacket?.command == RwpCmd.QUERY_HOLD_ORDERS.value && ProtocolUtil.isSuccessResponse(json)) {
            val data = gson.fromJson(json.optString("info"), OrderDatas::class.java)
            // datas is null when the parsed OrderDatas is null.
            DataManager.orders = data?.datas
        }
        return false
    }

}
