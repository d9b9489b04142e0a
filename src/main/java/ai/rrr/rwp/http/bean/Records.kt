/*
 * Serializable, open generic page of items: records may be null, and totalRecords is 0 when not
 * given.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

open class Records<T>(
    val records: ArrayList<T>?,
    val totalRecords: Long = 0L
) : Serializable
