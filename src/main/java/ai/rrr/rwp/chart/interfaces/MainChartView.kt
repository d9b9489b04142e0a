package ai.rrr.rwp.chart.interfaces

import ai.rrr.rwp.chart.widget.Config

/**
 * Chart view that carries a [Config].
 */
interface MainChartView : ChartView {

    /**
     * Chart type, size and display options.
     */
    var config: Config
}
