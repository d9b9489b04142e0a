/*
 * Read-only max and min Int pair with the same shape as TpRatioOrder.
 */
package ai.rrr.rwp.http.bean

data class SlRatioOrder(
    val max: Int,
    val min: Int
)
