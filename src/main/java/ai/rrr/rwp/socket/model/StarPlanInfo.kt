package ai.rrr.rwp.socket.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializable so it can travel whole between components; the nested detail lists are ArrayList,
 * itself Serializable, and TradeDetails implements Serializable too. Several ratios arrive as
 * preformatted strings while weekplratio stays a Double.
 */
data class StarPlanInfo(
    val nickname: String,
    val headimg: String,
    val followusers: Int,//跟单数量
    val plshareratio: Double,//跟单收益分成
    val status: Int,//订阅状态(1:正常可订阅  0:已停止订阅)
    val totalplshare: String,//累计收益分成
    val todayplshare: String,//今日收益分成
    val datedetails: ArrayList<StarDateDetail>?,//时间区间图
    val totalplratio: String,//总收益
    val totalpl: Double,
    val successratio: String,//成功率
    val weekplratio: Double,//周收益
    val weeksuccess: String,//周成功率
    val monthplratio: String,//月收益
    val monthsuccess: String,//月成功率
    val tradedays: Int,//交易天数
    val tradecount: Int,//交易笔数
    val pcount: Int,//盈利单
    val lcount: Int,//亏损单
    val acount: Double,//平均交易时长
    val tradedetails: ArrayList<TradeDetails>?//订单跟进详情
):Serializable
