/*
 * Immutable data class with an integer isGreen and four required string fields.
 */
package ai.rrr.rwp.http.bean

data class DBZModel(
    val isGreen: Int,
    val content: String,
    val contents: String,
    val title: String,
    val upsDowns: String,
) {
}
