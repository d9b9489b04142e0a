/*
 * Mutable holder of nullable item fields, each null until some code assigns it.
 */
package ai.rrr.rwp.http.bean

class NewsNormalModel {
    var id: Int? = null
    var title: String? = null
    var publishDate: Int? = null
    var content: String? = null
    var coverImgIds: Array<String>? = null
    var originName: String? = null
    var highlight: Int? = null
    var see_more: String? = null
    var see_null: String? = null
}
