/*
 * Pairs a Long trade date with a mutable plshare string; serializable.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class DateDetail(val tradedate: Long, var plshare: String): Serializable
