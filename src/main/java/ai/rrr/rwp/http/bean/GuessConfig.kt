/*
 * Every field defaults to null, so GuessConfig() with no arguments builds an empty instance.
 */
package ai.rrr.rwp.http.bean

import java.util.ArrayList

data class GuessConfig(
    val period: String? = null,
    val share_quota: String? = null,
    val order_amount: ArrayList<GuessConfigItem>? = null
)
