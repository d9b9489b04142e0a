/*
 * Immutable record with an integer id, title and content strings.
 */
package ai.rrr.rwp.http.bean

data class CQAModel(val id: Int, val content: String, val title: String)
