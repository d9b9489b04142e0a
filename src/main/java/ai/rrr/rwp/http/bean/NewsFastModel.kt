/*
 * Nullable fields with private setters, so code outside this class can read them but never assign
 * them.
 */
package ai.rrr.rwp.http.bean

class NewsFastModel {
    var id: String? = null
        private set
    var title: String? = null
        private set
    var publishDate: Int? = null
        private set
    var content: String? = null
        private set
    val highlight: Int? = 0
    var see_more: Int? = null
        private set
    var see_null: Int? = null
        private set
}
