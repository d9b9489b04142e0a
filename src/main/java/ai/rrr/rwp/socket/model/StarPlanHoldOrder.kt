/*
 * Holds one open hold order: amounts, fee and prices stay as strings, open time as a Long,
 * leverage and stop ratios as Ints; Serializable allows Java serialization.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class StarPlanHoldOrder(
    val orderid: String,
    val symbol: String,
    val openamount: String,
    val openfee: String,
    val bsflag: String,
    val openprice: String,
    val opentime: Long,
    val lever: Int,
    val spradio: Int, //止盈比例
    val slradio: Int, //止损比例
    val spprice: String, //止盈价格
    val slprice: String, //止损价格
    val forceprice: String, //强平价格
): Serializable
