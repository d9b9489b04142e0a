/*
 * Holds one buy-history record; status and the two order amounts are non-null integers, and all
 * other fields are nullable strings.
 */
package ai.rrr.rwp.socket.model

/**
 * Equality and hashCode compare all sixteen fields.
 */
data class OtcBuyHistory(
    val status: Int,
    val orderusdt: Int, // 可以买多少数量的 usdt
    val orderrmb: Int,
    val showid: String?,
    val orderid: String?,
    val radio: String?,
    val createtime: String?,
    val code: String?,
    val shopid: String?,
    val shopname: String?,
    val shoppaytype: String?,
    val shopaccount: String?,
    val paytype: String?,
    val inrmb: String?,
    val inusdt: String?,
    val updatetime: String?
)
