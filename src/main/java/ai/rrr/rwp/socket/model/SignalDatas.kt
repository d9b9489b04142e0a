/*
 * Groups a nullable list of IndexSignal entries with its id, ktype and rightstatus.
 */
package ai.rrr.rwp.socket.model

data class SignalDatas(
    val rightstatus: String?,
    val id: String?,
    val ktype: String?,
    val datas: ArrayList<IndexSignal>?
)
