/*
 * Builds a LineData with its first flag false, passing price and expectValue through unchanged.
 */
package ai.rrr.rwp.chart.charts

import java.math.BigDecimal

class StopLossLineData(
    price: Int,
    expectValue: BigDecimal
) : LineData(false, price, expectValue)
