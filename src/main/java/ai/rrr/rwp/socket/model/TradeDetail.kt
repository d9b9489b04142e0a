/*
 * Holds one trade entry with integer price and time fields.
 */
package ai.rrr.rwp.socket.model

data class TradeDetail(
    val id: String,
    val bsflag: Int,
    val price: Int,
    val time: Int
)
