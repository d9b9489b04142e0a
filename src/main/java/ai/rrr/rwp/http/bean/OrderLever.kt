/*
 * Immutable record nesting two TpRatioOrders and a Desc beside its string and integer fields.
 */
package ai.rrr.rwp.http.bean

data class OrderLever(
    val value: String,
    val order_fee: String,
    val order_tp_ratio: TpRatioOrders,
    val order_sl_ratio: TpRatioOrders,
    val desc: Desc,
    val disabled: String,
    val max_sl_open: Int,
    val max_tp_open: Int
)
