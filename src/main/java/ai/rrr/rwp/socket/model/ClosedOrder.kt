/*
 * Models one closed order, mostly as nullable strings, with helpers that read those strings as
 * flags and amounts. Member functions derive net profit and purchase kind; extension functions
 * read direction and compute position size; the constants name closetype codes.
 */
package ai.rrr.rwp.socket.model

import ai.rrr.rwp.socket.util.angle2yuan
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

data class ClosedOrder(
    val closetype: Int,
    val pl: Double,
    val remark: String?,
    val openfee: Double,
    val orderid: String?,
    val balance: String?,
    val fee: String?,
    val openamount: String?,
    val coupontype: String?,
    val couponamount: String?,
    val couponsl: String?,
    val contractid: String?,
    val bsflag: String?,
    val openprice: String?,
    val openpriceid: String?,
    val opentime: String?,
    val lever: Int,
    val spradio: String?,
    val spprice: String?,
    val slradio: String?,
    val slprice: String?,
    val forceprice: String?,
    val closeprice: String?,
    val closetime: Int,
    val closepriceid: String?,
    val ordertype: String?,
    val relatedid: String?,
    val holdid: String?,
    val plshareratio: String?,
    val plshare: String?,
    val followclose: String?
) : Serializable {
    /**
     * 真正的利润
     */
    fun getRealPl(): Double {
        // Net profit is pl minus openfee: pl 12.5 with openfee 2.5 gives 10.0.
        return pl - openfee
    }

    /**
     * 是否是现金购买
     */
    fun isCashBuy(): Boolean {
        return coupontype == "0"
    }

    /**
     * 是否是跟买
     */
    fun isFollowBuy(): Boolean {
        return ordertype != "3"
    }

    /**
     * 是否是代金券购买
     */
    fun isCouponBuy(): Boolean {
        // Any coupontype other than "0", null included, counts as a coupon purchase.
        return !isCashBuy()
    }
}

fun ClosedOrder.isLongOrder(): Boolean {
    // Compares against the string "2", so a null bsflag gives false.
    return bsflag == 2.toString()
}

fun ClosedOrder.getAmount(): BigDecimal {
    // The product keeps openamount's scale, and divide rounds half-even to that scale: openamount
    // "100", lever 10 and a divisor of 3 give 333; a null or non-numeric openamount makes
    // BigDecimal throw.
    return BigDecimal(openamount).multiply(BigDecimal(lever)).divide(
        angle2yuan(openprice),
        RoundingMode.HALF_EVEN
    )
}

const val CLOSE_TYPE_FORCE_CLOSE = 7
const val CLOSE_TYPE_COUPON_EXPIRED = 8
const val CLOSE_TYPE_HAND = 4
const val CLOSE_TYPE_TAKE_PROFIT = 5
const val CLOSE_TYPE_STOP_LOSS = 6
