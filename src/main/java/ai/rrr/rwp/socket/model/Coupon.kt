/*
 * Serializable coupon record whose validity is a nullable string, compared against the companion's
 * codes.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class Coupon(
    val coupontype: Int,
    val couponamount: Double,
    val lever: String?,
    val channelid: String?,
    val starttime: Long,
    val endtime: Long,
    val state: String?,
    val createtime: String?,
    val opentime: Long?,
    val relatedid: String?
) : Serializable {

    /**
     * State codes are text rather than integers, so checks must compare strings; null matches none
     * of them.
     */
    companion object {
        const val STATE_INVALID = "2"
        const val STATE_VALID = "1"
        const val STATE_ALREADY_USED = "0"
        const val STATE_EXPIRED = "-1"
    }
}
