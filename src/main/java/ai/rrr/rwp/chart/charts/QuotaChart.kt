/*
 * Abstract base chart, implementing KLinesContainer, that shows its data as line and bar series.
 * Construction runs ChartInitializer and hides the right axis, and init switches per-tap
 * highlighting on. Its renderer is a CustomCombinedChartRenderer with Y-label highlighting off.
 * Two factory helpers build line and bar data sets in a shared style, and both have highlighting
 * off.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.interfaces.KLinesContainer
import ai.rrr.rwp.chart.renderer.CustomCombinedChartRenderer
import ai.rrr.rwp.chart.widget.ChartInitializer

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet

import com.blankj.utilcode.util.Utils
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.renderer.DataRenderer

abstract class QuotaChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseChart(context, attrs, defStyleAttr), KLinesContainer {
    init {
        ChartInitializer.init(this)

        axisRight.isEnabled = false
    }

    override fun init() {
        super.init()

        // This runs after super.init, so it overrides whatever tap-highlight setting the base
        // applied.
        setHighlightPerTapEnabled(true)
    }

    override fun createDataRenderer(): DataRenderer {
        return CustomCombinedChartRenderer(this, mAnimator, mViewPortHandler).apply {
            highlightYLabelEnabled = false
        }
    }

    /**
     * It is open so subclasses can restyle. The entries list is passed straight into the data set,
     * and circles, values and the horizontal highlight line are all off.
     */
    open fun createLineDataSet(lineEntries: ArrayList<Entry>, label: String, color: Int): LineDataSet {
        val dataSet = LineDataSet(lineEntries, label)

        dataSet.run {
            setDrawHorizontalHighlightIndicator(false)
            isHighlightEnabled = false
            setDrawValues(false)
            setColor(color)
            lineWidth = 1f

            setDrawCircles(false)
        }

        return dataSet
    }

    fun createBarDataSet(barEntries: ArrayList<BarEntry>, label: String): BarDataSet {
        val barDataSet = BarDataSet(barEntries, label)

        barDataSet.run {
            isHighlightEnabled = false
            highLightColor = ContextCompat.getColor(Utils.getContext(), R.color.candle_vertical_highlight_line_color)
            // The alpha is taken from the colour resource itself, so the bar highlight keeps that
            // resource's transparency.
            highLightAlpha = Color.alpha(highLightColor)
            valueTextSize = 10f
            setDrawValues(false)
            barBorderColor = Color.RED
        }

        return barDataSet
    }
}
