/*
 * Immutable row type where id and phone are required but time and amt may be null.
 */
package ai.rrr.rwp.http.bean

data class GrantsListModel(
    val id: Int,
    val phone: String,
    val time: String?,
    val amt: String?,
)
