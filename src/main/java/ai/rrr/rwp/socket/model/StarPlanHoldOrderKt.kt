/*
 * Derives an order direction and a leveraged size from StarPlanHoldOrder fields.
 */
@file:JvmName("StarPlanHoldOrderKt")

package ai.rrr.rwp.socket.model

import ai.rrr.rwp.socket.util.angle2yuan
import java.math.BigDecimal
import java.math.RoundingMode

val StarPlanHoldOrder.isLongOrder : Boolean
    get() = bsflag == 2.toString()

/**
 * The result keeps openamount's decimal scale, rounded half-even; a non-numeric openamount throws
 * NumberFormatException.
 */
val StarPlanHoldOrder.amount : BigDecimal
    get() = BigDecimal(openamount).multiply(lever.toBigDecimal()).divide(angle2yuan(openprice), RoundingMode.HALF_EVEN)
