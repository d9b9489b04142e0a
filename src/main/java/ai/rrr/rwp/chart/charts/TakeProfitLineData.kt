/*
 * Builds a LineData with its first flag true, passing price and expectValue through unchanged.
 */
package ai.rrr.rwp.chart.charts

import java.math.BigDecimal

class TakeProfitLineData(
    price: Int,
    expectValue: BigDecimal
) : LineData(true, price, expectValue)
