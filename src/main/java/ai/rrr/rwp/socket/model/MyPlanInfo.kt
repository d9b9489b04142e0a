/*
 * Serializable snapshot of a plan's profile: follower count, share ratio, pause and creation
 * times, status, profit totals and ratios, plus optional per-date details.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * Java serialization of this object succeeds only if DateDetail is Serializable too; datedetails
 * may be null.
 */
data class MyPlanInfo(val nickname: String,
                      val headimg: String,
                      val followusers: Int,
                      val plshareratio: Int,
                      val pausetime: String,
                      val createtime: String,
                      val status: Int,
                      val totalplshare:String,
                      val todayplshare:String,
                      val datedetails: ArrayList<DateDetail>?,
                      val totalplratio:Double,//收益率
                      val totalpl:Double,//总收益
                      val successratio:Double//盈利占比
):Serializable
