package ai.rrr.rwp.http.bean

import java.io.Serializable

/**
 * Only create_time is non-nullable; every other field may be absent in the payload and must be
 * null-checked.
 */
data class Message(val id: Int?,//id
                   val type: String?,//type
                   val create_time: Long,//创建时间
                   val url: String?,//详情链接
                   var title: String?,//标题
                   val content: String?,//内容
                   val icon: String?,//小图标
                   val pic_url: String?,//大图url
                   val route_json: String?//跳转route

) : Serializable {
    /**
     * Type codes are strings, so compare them against type with string equality, not as integers.
     */
    companion object {
        const val TYPE_LOGIN_WARN = "1"//登录提醒
        const val TYPE_ACTIVITY = "2"//活动推送
        const val TYPE_PROFIT = "3"//盈利分享
        const val TYPE_LOSS = "4"//亏损警报
        const val TYPE_BIG_QUOTE = "5"//大行情波动
        const val TYPE_RECHARGE = "6"//充值成功
        const val TYPE_FORCE_CLOSE_ORDER = "7"//封仓公告
        const val TYPE_COUPON_CLOSE_ORDER = "8"//过期推送
    }
}
