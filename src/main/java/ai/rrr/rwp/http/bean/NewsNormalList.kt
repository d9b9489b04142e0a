/*
 * Immutable wrapper around a list of News records, compared by value.
 */
package ai.rrr.rwp.http.bean

data class NewsNormalList(
    val news: List<News>
)
