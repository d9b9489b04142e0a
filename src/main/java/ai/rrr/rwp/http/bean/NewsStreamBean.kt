/*
 * Serializable, immutable stream item in which only content is non-null, and direction is read
 * through two exact string checks.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

data class NewsStreamBean(
    val id: String?,
    val type: String?,
    val title: String?,
    val content: String,
    val url: String?,
    val time: String?,
    val img: String?,
    val btcPrice: String?,
    val source: String?,
    val explain: String?,
    val direction: String?,
    val oid: String?
) : Serializable {
    //1=文章，2=活动
    companion object {
        const val TYPE_ARTICLE = "1"
        const val TYPE_ACTIVITY = "2"
    }

    /**
     * True only when direction equals "1"; null or any other value gives false.
     */
    fun hasDircetion(): Boolean {
        return this.direction == "1"
    }

    fun isLong(): Boolean {
        return this.direction == "2"
    }
}
