/*
 * Immutable friend record; all amounts and the time are whole Int values.
 */
package ai.rrr.rwp.socket.model

data class  Friend(
        val headimg:String,
        val name:String,
        val type: Int,
        val inmoney:Int,
        val fee:Int,  //返佣
        val time:Int, //投放时间
        val bonus:Int, //返拥
        val amount:Int //服务费
)
