/*
 * Serializable holder of update package details, all fields required.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

data class UpdateZipModel(val version: String,val flag: Int,val url: String,val md5: String,val patchUrl: String): Serializable
