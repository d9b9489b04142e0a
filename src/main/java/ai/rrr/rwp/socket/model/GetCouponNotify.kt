package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * 优惠券提示
 */
data class GetCouponNotify(
    val coupontype :String?,
    val couponamount:Int,
    val count:Int,
    val days:Int,
    val starttime:Long,
    val endtime:Long,
    val channelid:String?,
    val remark:String?
):Serializable
