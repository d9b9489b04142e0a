/*
 * Immutable record of one withdrawal; its text fields may be null, and status holds codes such as
 * the constants below.
 */
package ai.rrr.rwp.socket.model

data class FundFlow(
    val orderid:String?, //提现单号
    val amount:Double, //提现金额
    val fee:Double, //提现手续费
    val createtime:Long,
    val addrtype:String?,
    val recvaddr:String?,
    val txid:String?, //txhash
    val status:String?
) {
    
    companion object {
        const val STATUS_SUCCESS = "99"
        const val STATUS_FAIL = "-99"
    }
}
