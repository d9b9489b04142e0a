/*
 * Holds one coupon's type, amount and lever, plus bounds; only min_spratio and max_spratio can
 * change after construction.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class Counponinfo(
    val coupontype: Int,
    val couponamount: Int,
    val lever: Int,
    var min_spratio: Int,
    var max_spratio: Int,
    val max_force_spratio: Int,
    val remark: String?
) : Serializable
