/*
 * Carries a message, a code and a rate, and any of the three may be null.
 */
package ai.rrr.rwp.http.bean

data class Rate(
    val msg: String?,
    val code: String?,
    val rate: Double?
)
