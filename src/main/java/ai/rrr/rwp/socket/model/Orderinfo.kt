/*
 * Serializable order parameters: money, lever, fee and prefee.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class Orderinfo(val money:Int,val lever:Int,val fee:Int,val prefee:Int):Serializable
