/*
 * Holds one follow-order record with totals, trade count and nested opeinfo; default Java
 * serialization also needs OpenInfo to be Serializable.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class MyFollowOrderInfo(
        val planerid: String,
        val nickname: String,
        val headimg: String,
        val status: Int,
        val createtime: Long,
        val canceltime: Long,
        val totalpl: Double,
        val totalplratio: Double,
        val tradecount: Int,
        val opetype: Int,
        val opeinfo: OpenInfo

                        ):Serializable
