/*
 * Serializable data class holding one buy or sell order, with isOldOrder derived from the oldorder
 * field.
 */
package ai.rrr.rwp.socket.model

import android.text.TextUtils
import java.io.Serializable

data class OtcBuyOrSellOrder(
    val showid: String?,
    val orderid: String?,
    val code: String?,
    val shopid: String?,
    val shoppaytype: String?,
    val shopname: String?,
    val shopaccount: String?,
    val radio: String?,
    val orderusdt: Double,
    val orderrmb: String?,
    val createtime: String?,
    val paytype: String?,
    val status: Int,
    val inrmb: String?,
    val inusdt: String?,
    val updatetime: String?,
    val oldorder: String?
) : Serializable {
    /**
     * TextUtils.isEmpty treats null as empty, so both a null and an empty oldorder give false.
     */
    val isOldOrder: Boolean
        get() = !TextUtils.isEmpty(oldorder)
}
