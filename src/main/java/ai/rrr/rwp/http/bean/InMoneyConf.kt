/*
 * Value-compared settings with no nullable fields: show and open flags, close texts, name, address
 * and url strings, a grants_info map of String to Int, and Int min and max limits.
 */
package ai.rrr.rwp.http.bean

data class InMoneyConf (
    val is_show: Boolean,
    val placehold: String,
    val notice: String,
    val inname: String,
    val inaddr: String,
    val url: String,
    val is_inmoney_open: Boolean,
    val inmoney_close_text: String,
    val is_outmoney_open: Boolean,
    val outmoney_close_text: String,
    val grants_info: HashMap<String, Int>,
    val isShow: Int,
    val max_inmoney_usdt: Int,
    val min_inmoney_usdt: Int
)
