/*
 * Serializable per-symbol product settings with all fields nullable, looked up and queried by the
 * extension functions in ProductConfigKt.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class ProductConfig(
    val symbol: String?,
    val name: String?,
    val decimal: Int?,
    /** Divisor from the stored integer price to the shown price. */
    val unit: Int?,
    val orderinfo: List<Orderinfo>?,
    val couponinfo: List<Counponinfo>?,
    val txfee: String?,
    //OTC买入金币设置
    val otcamounts: List<Int>?
) : Serializable
