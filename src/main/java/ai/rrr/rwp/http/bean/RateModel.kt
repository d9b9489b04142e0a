/*
 * All five fields are read-only and start as null because no constructor sets them.
 */
package ai.rrr.rwp.http.bean

class RateModel {
    val currency_id: String? = null
    val date_time: String? = null
    val id: String? = null
    val pre_rate_e6: Int? = null
    val rate_e6: Int? = null

}
