package ai.rrr.rwp.chart.listener

import android.graphics.Matrix

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.listener.BarLineChartTouchListener

/**
 * The library's bar/line touch listener opened for subclassing: its touch state and steps are
 * reachable from the project's own listeners.
 */
open class OpenBarLineChartTouchListener(chart: BarLineChartBase<*>, touchMatrix: Matrix, dragTriggerDistance: Float) :
        BarLineChartTouchListener(chart, touchMatrix, dragTriggerDistance)
