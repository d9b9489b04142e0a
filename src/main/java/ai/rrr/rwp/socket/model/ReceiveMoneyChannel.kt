/*
 * Describes one account for receiving money; every field is nullable and the value is
 * Serializable.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * paytype holds string codes such as the two constants below.
 */
data class ReceiveMoneyChannel(
    val id: String?,//"1",
    val paytype: String?,
    val name: String?,
    /**
     * 账号
     */
    val account: String?,
    /**
     * 如果是银行卡 显示银行名称 如：招商银行
     */
    val bank: String?//"招商银行"
):Serializable

/**
 * 支付宝
 */
const val PAY_TYPE_ALIPAY = "1"

/**
 * 银行卡
 */
const val PAY_TYPE_BANK_CARD = "2"
