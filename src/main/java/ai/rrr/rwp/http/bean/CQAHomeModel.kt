/*
 * Nullable list of CQAModel items plus a count never checked against its size.
 */
package ai.rrr.rwp.http.bean

import java.util.ArrayList

data class CQAHomeModel(val list: ArrayList<CQAModel>?, val count: Int)
