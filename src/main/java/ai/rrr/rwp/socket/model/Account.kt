package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * 账户信息
 */
data class Account(
    /**
     * 账户余额
     */
    val balance: Int,

    /**
     * 冻结金额
     */
    val freeze: String?,

    /**
     * 抵扣券使用额度
     */
    val couponpl: String?,

    /**
     * 抵扣券数量
     */
    val couponcount: Int,

    /**
     * 平仓盈亏
     */
    val pl: String?,

    val btc: String?,

    val eth: String?
) : Serializable
