/*
 * Predicate that reads the shared holder at call time, so later updates are seen; true when the
 * BigDecimal exceeds zero.
 */
package rwp.home

import java.math.BigDecimal
import kotlin.jvm.internal.Ref

internal class TradeFragmentUpdateTotalCheck(private val totalProfitAndLoss: Ref.ObjectRef<*>) : () -> Boolean {

    override operator fun invoke() = (totalProfitAndLoss.element as BigDecimal).toDouble() > 0

}
