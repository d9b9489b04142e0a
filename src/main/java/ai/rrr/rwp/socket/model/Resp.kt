/*
 * Open, Serializable response wrapper pairing a code and message with an optional payload of type
 * T.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

open class Resp<T>(
    val code: String?,
    val msg: String?,
    val info: T?
) : Serializable
