/*
 * Derives order direction and leveraged size for StarPlanCloseOrder.
 */
package ai.rrr.rwp.socket.model

import ai.rrr.rwp.socket.util.angle2yuan

import java.math.BigDecimal
import java.math.RoundingMode

val StarPlanCloseOrder.isLongOrder get() = bsflag == "2"

val StarPlanCloseOrder.amount: BigDecimal
    get() {
        // Divides openamount times lever by angle2yuan(openprice), keeping the product's scale
        // with half-even rounding.
        return BigDecimal(openamount)
            .multiply(BigDecimal(lever))
            .divide(angle2yuan(openprice), RoundingMode.HALF_EVEN)
    }
