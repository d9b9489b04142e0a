package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * Most fields are nullable strings, so callers must handle null; only the numeric fields are
 * guaranteed present.
 */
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
        // Subtracts the opening fee from pl, so pl 10.0 with openfee 1.5 gives 8.5.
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
        // Any ordertype other than "3", including null, counts as a follow buy.
        return ordertype != "3"
    }

    /**
     * 是否是代金券购买
     */
    fun isCouponBuy(): Boolean {
        // A null coupontype is not "0", so it is treated as a coupon purchase.
        return !isCashBuy()
    }
}
