/*
 * Element type of GuessConfig.order_amount, with both string fields defaulting to null.
 */
package ai.rrr.rwp.http.bean

data class GuessConfigItem(
    val amount: String? = null,
    val yield_rate_e2: String? = null
)
