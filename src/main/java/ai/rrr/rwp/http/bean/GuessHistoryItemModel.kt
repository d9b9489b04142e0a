/*
 * Serializable record of one history entry, holding prices, amounts, times, period and ids. Every
 * field is nullable and defaults to null, so an entry builds even when data is partial.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

class GuessHistoryItemModel(
    val bs_flag: Int? = null,
    val close_price_e4: Double? = null,
    val close_time: Long? = null,
    val close_type: Int? = null,
    val currency_id: String? = null,
    val open_amount_e2: Double? = null,
    val open_price_e4: Double? = null,
    val open_time: Long? = null,
    val period: String? = null,
    val pl_e2: Double? = null,
    val end_time: Long? = null,
    val id: String? = null
) : Serializable
