/*
 * Serializable, immutable pair of an image string and a link string.
 */
package ai.rrr.rwp.http.bean

import java.io.Serializable

data class Banners(val img: String, val url: String) : Serializable
