/*
 * Open, generic, serializable holder: a nullable list plus a total count defaulting to zero.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable
import java.util.ArrayList

open class Datas<T>(val datas: ArrayList<T>?, val totalcount: Long = 0L) : Serializable
