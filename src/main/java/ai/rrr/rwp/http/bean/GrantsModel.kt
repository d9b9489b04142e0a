/*
 * Holds a nullable list of GrantsListModel rows, plus count, total and invite_nums.
 */
package ai.rrr.rwp.http.bean

import java.util.ArrayList

data class GrantsModel(
    val list: ArrayList<GrantsListModel>?,
    val count: Int,
    val total: String,
    val invite_nums: Int,
)
