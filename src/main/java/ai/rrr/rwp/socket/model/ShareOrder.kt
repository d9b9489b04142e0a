package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * Price and profit fields are strings. lever and contract_pl_e2 are non-null, unlike the others.
 */
data class ShareOrder(
    val order_rate_e2: String?,//涨幅=（平仓点位-开仓点位）/开仓点位
    val close_price_e2: String?,//平仓点位
    val open_price_e2: String?,//开仓点位
    val isLongOrder: Boolean?,//做多
    val lever: String,// 杠杆,
    val contract_pl_e2: String,//盈利数值（盈利、亏损数值）
    val cc: String?//下单币种
):Serializable
