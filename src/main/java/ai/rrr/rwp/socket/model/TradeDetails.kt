/*
 * Serializable so that StarPlanInfo, itself Serializable, can carry these in tradedetails.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class TradeDetails(
    val money: Int,
    val lever: Int,
    val count: Int
) : Serializable
