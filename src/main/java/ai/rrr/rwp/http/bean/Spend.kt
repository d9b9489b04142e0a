/*
 * Pairs a non-null spend_order string with a non-null list of OrderLever entries.
 */
package ai.rrr.rwp.http.bean

data class Spend(
    val spend_order: String,
    val order_lever: List<OrderLever>
)
