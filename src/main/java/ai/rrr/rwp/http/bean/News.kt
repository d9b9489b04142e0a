/*
 * Immutable record of one integer and five string fields, compared by value.
 */
package ai.rrr.rwp.http.bean

data class News(
    val coupon_amount_e2: Int,
    val lever: String,
    val max_force_spratio: String,
    val max_spratio: String,
    val min_spratio: String,
    val nums: String
)
