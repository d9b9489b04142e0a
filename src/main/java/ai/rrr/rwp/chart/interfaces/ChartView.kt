package ai.rrr.rwp.chart.interfaces

import com.github.mikephil.charting.listener.OnChartValueSelectedListener

/**
 * Common contract for the chart views.
 */

interface ChartView {
  /**
   * Whether the chart asks for older data when scrolled to its start.
   */
  fun isLoadMoreEnabled(): Boolean
  fun setLoadMoreEnabled(enabled: Boolean)
  // Called when the chart wants older data
  fun setLoadMoreCallback(callback: () -> Unit)
  fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?)

}
