/*
 * Read-only max and min Int pair, unlike TpRatioOrders, whose fields can be reassigned.
 */
package ai.rrr.rwp.http.bean

data class TpRatioOrder(
    val max: Int,
    val min: Int
)
