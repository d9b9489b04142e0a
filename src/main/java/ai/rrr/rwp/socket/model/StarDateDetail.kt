/*
 * Serializable pair of a trade date held as a Long and a mutable plratio.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class StarDateDetail(
    val tradedate: Long,
    var plratio: Float
) : Serializable
