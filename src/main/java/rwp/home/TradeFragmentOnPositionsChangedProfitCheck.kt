/*
 * Predicate that is true when total profit and loss, as a double, exceeds zero; 0.00 gives false.
 */
package rwp.home

import java.math.BigDecimal

internal class TradeFragmentOnPositionsChangedProfitCheck(private val totalProfitAndLoss: BigDecimal) : () -> Boolean {

    override operator fun invoke() = totalProfitAndLoss.toDouble() > 0

}
