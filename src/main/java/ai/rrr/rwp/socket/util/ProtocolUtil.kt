package ai.rrr.rwp.socket.util

import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.RateReponse
import ai.rrr.rwp.socket.model.Resp
import bizsocket.tcp.Packet
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the result code and message of the app's replies. Socket replies are {code, msg, info}
 * (Resp); HTTP replies are {retCode, retMsg, retData} (BaseReponse). A reply may come as a packet,
 * as its parsed JSONObject or as one of those beans. Code 0 means success.
 */
object ProtocolUtil {

    /**
     * True only when the reply carries a result code and it is 0; a reply without one, such as an
     * empty object or content that is not JSON, is not a success.
     */
    @JvmStatic
    fun isSuccessResponse(response: Any?): Boolean = codeOf(response) == 0

    /**
     * The reply's result code; a reply that carries none, such as a bare data bean, gives 0.
     */
    @JvmStatic
    fun getResCode(response: Any?): Int = codeOf(response) ?: 0

    /**
     * The reply's message (retMsg or msg), or null when it carries none.
     */
    @JvmStatic
    fun getErrorMsg(response: Any?): String? = when (response) {
        is Packet -> getErrorMsg(toJson(response))
        is JSONObject -> when {
            response.has("retMsg") -> response.optString("retMsg")
            response.has("msg") -> response.optString("msg")
            else -> null
        }
        is Resp<*> -> response.msg
        is BaseReponse<*> -> response.retMsg
        is RateReponse -> response.retMsg
        else -> null
    }

    private fun codeOf(response: Any?): Int? = when (response) {
        is Packet -> codeOf(toJson(response))
        is JSONObject -> when {
            response.has("retCode") -> response.optInt("retCode")
            response.has("code") -> response.optInt("code")
            else -> null
        }
        is Resp<*> -> response.code?.toIntOrNull()
        is BaseReponse<*> -> response.retCode
        is RateReponse -> response.retCode
        else -> null
    }

    private fun toJson(packet: Packet): JSONObject? {
        val content = packet.content ?: return null
        return try {
            JSONObject(content)
        } catch (e: JSONException) {
            null
        }
    }
}
