/*
 * Pairs an id with a route string; the companion constants name the route values the code
 * recognises.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

data class MessageRoute(val id: String?, val route: String?) : Serializable {
    /**
     * Each constant is a raw string matched by value, so a route must equal it exactly.
     */
    companion object {
        const val TYPE_NORMAL = "normal"//普通消息(内容详情)
        const val TYPE_COUPON = "coupon_list"//优惠券消息
        const val TYPE_COMMUNITY_OUTMONEY = "community_outmoney_detail"//社群审核
        const val TYPE_INMONEY_DETAIL = "inmoney_detail"//我的账户收益明细
        const val TYPE_OUTMONEY = "outmoney_detail"//提现审核
        const val TYPE_ORDERLIST = "order_list"//我的账户审核中仓位
        const val TYPE_ORDERDETAIL = "order_detail"//订单详情
        const val TYPE_TIMENEWS = "timeNews"//7x24新闻
    }
}
