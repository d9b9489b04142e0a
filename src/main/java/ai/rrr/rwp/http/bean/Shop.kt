/*
 * Describes a shop. Every field may be null except radio, which is a non-null Double.
 */
package ai.rrr.rwp.http.bean

data class Shop(
    val id: String?,
    val name: String?,
    val ico: String?,
    val paytype: String?,
    val radio: Double
)
