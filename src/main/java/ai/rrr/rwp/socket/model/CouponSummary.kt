/*
 * Groups a coupon type with its count, amount, lever and remark; not Serializable.
 */
package ai.rrr.rwp.socket.model

data class CouponSummary(
    val type: String?,
    val count: Int,
    val amount: String?,
    val lever: String?,
    val remark: String?
)
