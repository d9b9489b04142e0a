/*
 * Precomputes the display strings for a take-profit or opening price line from an integer price
 * and an expected value, then copies them onto a TakeProfitStopLossLimitLine.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.components.TakeProfitStopLossLimitLine
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan

import java.math.BigDecimal

open class LineData(takeProfit: Boolean, val price: Int, expectValue: BigDecimal) {
    var formatPrice = ""
    var orientationLabel = ""
    var expectValueLabel = ""
    var formatExpectValue = ""

    init {
        formatPrice = price.toYuan(2).toPlainString()
        // Prices under 1000 are reformatted with four decimals instead of two.
        if (price < 1000) {
            formatPrice = price.toYuan(4).toPlainString()
        }

        orientationLabel = if (takeProfit) "止盈价" else "建仓价"
        expectValueLabel = if (takeProfit) "盈利" else "现价"
        // Zero and positive values get a leading plus sign; negatives keep their own minus.
        if (expectValue >= BigDecimal.ZERO) {
            formatExpectValue = "+" + expectValue.toFormatString("#.##") + ""
        } else {
            formatExpectValue = expectValue.toFormatString("#.##") + ""
        }
    }

    fun copyToLimitLine(limitLine: TakeProfitStopLossLimitLine){
        // openlimit receives the raw integer price as a Float, not the formatted text.
        limitLine.openlimit = price.toFloat()
        limitLine.formatPrice = formatPrice
        limitLine.orientationLabel = orientationLabel
        limitLine.expectValueLabel = expectValueLabel
        limitLine.formatExpectValue = formatExpectValue
    }
}
