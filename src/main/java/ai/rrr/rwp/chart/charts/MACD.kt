/*
 * Holds one candle's MACD bar value along with its DIF and DEA line values.
 */
package ai.rrr.rwp.chart.charts

data class MACD(
        val macd:Float,
        val dif:Float,
        val dea:Float
)
