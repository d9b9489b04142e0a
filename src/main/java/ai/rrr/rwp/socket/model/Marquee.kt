/*
 * Holds one marquee entry whose type field takes one of the three integer constants declared
 * below.
 */
package ai.rrr.rwp.socket.model

data class Marquee(
        val username: String?,
        val headImg: String?,
        val pl: Double,
        val openamount: Double,
        val type: Int)

//盈利0 买空1 买多2
const val MARQUEE_TYPE_BUY_PROFIT = 0
const val MARQUEE_TYPE_BUY_SHORT = 1
const val MARQUEE_TYPE_BUY_LONG = 2
