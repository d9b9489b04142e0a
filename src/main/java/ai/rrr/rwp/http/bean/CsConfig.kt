/*
 * Immutable data class holding one integer and three strings, compared by value.
 */
package ai.rrr.rwp.http.bean

data class CsConfig(
    val is_cs: Int,
    val cs_url: String,
    val cs_img: String,
    val cs_weixin: String
) {


}
