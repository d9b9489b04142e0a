package ai.rrr.rwp.socket.model

/**
 * 在线客服消息返回的一些基础信息
 */
data class ImMessageDatas(
    val kfid:String,
    val kfname:String,
    val kfnick:String,
    val kfheadimg:String,
    val kftype:Int,
    val msg:String,
    val kfwxaccount:String,
    val datas:ArrayList<Message>?,
    val totalcount : Long = 0
) {
}
