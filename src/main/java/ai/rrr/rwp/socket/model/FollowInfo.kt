/*
 * Holds one ranked trader entry as a serializable value, keeping its yes/no flags as strings that
 * the helpers below turn into booleans.
 */
package ai.rrr.rwp.socket.model

import android.text.TextUtils
import java.io.Serializable

/**
 * Named values for the top three places in rank.
 */
const val RANK_NUMBER_ONE = 1
const val RANK_NUMBER_TWO = 2
const val RANK_NUMBER_THREE = 3

data class FollowInfo(
    val isfollow: String, //是否是关注
    val rank: Int, //排名
    val ismyplan:String,//是否是我的方案
    val planerid: String, //操盘手ID
    val nickname: String, //用户昵称
    val headimg: String, //用户头像
    val weekplratio: Double, //周收益率
    val weeksuccess: Double, //周胜率
    val monthplratio: Double, //月收益率
    val monthsuccess: Double, //月胜率
    val offen: String,
    val lever: Int, //杠杆数
    val money: Double, //总收益
    val followusers: Int, //跟单人数
    val status: String //状态
) : Serializable {
    fun isMyPlan(): Boolean {
        // Only the exact string "1" gives true; empty, "0" or any other text gives false.
        return !TextUtils.isEmpty(ismyplan) && ismyplan == "1"
    }
    fun isFollowed(): Boolean {
        return !TextUtils.isEmpty(isfollow) && isfollow == "1"
    }
}
