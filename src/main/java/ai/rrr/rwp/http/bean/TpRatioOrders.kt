/*
 * Same shape as TpRatioOrder, but max and min are vars, so they can change after construction.
 */
package ai.rrr.rwp.http.bean

data class TpRatioOrders(
    var max: Int,
    var min: Int
)
