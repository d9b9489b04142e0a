/*
 * Immutable coupon terms: an integer amount and five string values.
 */
package ai.rrr.rwp.http.bean

data class Coupon(val coupon_amount_e2: Int, val lever: String, val max_force_spratio: String, val max_spratio: String, val min_spratio: String, val nums: String)
