/*
 * Serializable page of history: a count, a page number and a nullable list of
 * GuessHistoryItemModel entries.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

class GuessHistoryModel(
    val count: Int? = null,
    val page: Int? = null,
    val list: ArrayList<GuessHistoryItemModel>? = null
) : Serializable
