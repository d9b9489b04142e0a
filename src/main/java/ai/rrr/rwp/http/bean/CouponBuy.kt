/*
 * Wraps a non-null list of Coupon entries.
 */
package ai.rrr.rwp.http.bean

data class CouponBuy(val coupons: List<Coupon>)
