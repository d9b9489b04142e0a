/*
 * Message body: integer type, content text and two nullable kfwx fields.
 */
package ai.rrr.rwp.socket.model

data class Msg(val type: Int,
               val content: String,
               val kfwxaccount: String?,
               val kfwxurl: String?)
