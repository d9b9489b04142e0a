package ai.rrr.rwp.socket.model

import java.math.BigDecimal

/**
 * bsflag is a String here, so long means the text "2", unlike OpenInfo's Int bsflag.
 */
val Order.isLongOrder: Boolean
    get() = bsflag == 2.toString()

/**
 * 取得当前订单的持仓盈亏平衡价格。
 */
val Order.breakEvenPrice: BigDecimal
    get() = if (isLongOrder) {
        // Long break-even is openprice × (1 + openfee/(openamount−openfee)/lever); fee 1, amount
        // 101, lever 10 gives 1.001 × openprice.
        BigDecimal((openfee / (openamount - openfee) / lever + 1.0) * openprice)
    } else {
        BigDecimal((1.0 - openfee / (openamount - openfee) / lever) * openprice)
    }
