package ai.rrr.rwp.socket.model

import ai.rrr.rwp.socket.util.angle2yuan
import java.math.BigDecimal
import java.math.RoundingMode

fun ClosedOrder.isLongOrder(): Boolean {
    // The side flag is compared as text, so only the string "2" marks a long; any other value,
    // including null, counts as not long.
    return bsflag == 2.toString()
}

fun ClosedOrder.getAmount(): BigDecimal {
    // Margin times leverage, divided by the open price converted with angle2yuan; the quotient
    // keeps the scale of the amount product, rounded half-even.
    return BigDecimal(openamount).multiply(BigDecimal(lever)).divide(
        openprice.angle2yuan(),
        RoundingMode.HALF_EVEN
    )
}

const val CLOSE_TYPE_FORCE_CLOSE = 7
const val CLOSE_TYPE_COUPON_EXPIRED = 8
const val CLOSE_TYPE_HAND = 4
const val CLOSE_TYPE_TAKE_PROFIT = 5
const val CLOSE_TYPE_STOP_LOSS = 6
