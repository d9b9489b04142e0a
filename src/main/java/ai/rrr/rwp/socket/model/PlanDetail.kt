/*
 * Serializable record of one plan order's open time, profit figures, opener count and text share
 * ratio.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class PlanDetail(
    /* 订单号 */
    val orderid: String,
    /* 开仓时间 */
    val opentime: String,
    /* 收益金币 */
    val plshare: Double,
    /* 用户收益 */
    val pl: Double,
    /* 方案开仓人数 */
    val openusers: Int,
    /* 收益分成率 */
    val plshareratio: String
) : Serializable
