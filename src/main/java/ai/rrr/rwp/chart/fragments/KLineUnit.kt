/*
 * Serializable units for the candlestick chart, passed as the "unit" argument.
 */
package ai.rrr.rwp.chart.fragments

import java.io.Serializable

/**
 * K线图单位
 */
enum class KLineUnit : Serializable {
    MINUTE, DAY
}
