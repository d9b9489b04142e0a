/*
 * Applies one shared configuration to any bar or line chart passed in. The chart highlights while
 * dragging but not on tap, ignores double-tap zoom, and scales only along x. The description,
 * legend and left axis are hidden. The bottom x axis shows labels from TimeAxisValueFormatter, and
 * the right y axis shows values converted through angle2yuan. All colours and text sizes come from
 * chart resources.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.formatter.TimeAxisValueFormatter
import ai.rrr.rwp.chart.listener.LogOnValueSelectedListener
import ai.rrr.rwp.socket.util.angle2yuan

import android.support.v4.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter

/**
 * 图形初始化器
 */
object ChartInitializer {

    /**
     * Later lines override earlier ones: setScaleEnabled(true) enables both directions, then
     * isScaleYEnabled=false below turns y scaling off, leaving x-only zoom.
     */
    fun init(chartView: BarLineChartBase<*>) {
        //设置无数据时显示文字
        chartView.setNoDataText(null)
        // 激活标记视图
        chartView.setDrawMarkers(true)
        // 是否显示色块
        chartView.setDrawGridBackground(false)
        //激活触碰
        chartView.isTouchEnabled = true;
        //激活拖动
        chartView.isDragEnabled = true
        //缩放
        chartView.setScaleEnabled(true)
        //允许同时缩放两边
        chartView.setPinchZoom(false)
        //图表四周缩进大小
        chartView.minOffset = 0f;
        //激活硬件加速
        chartView.setHardwareAccelerationEnabled(true)
        //不使用图表触摸手势
        chartView.onChartGestureListener = null
        //拖拽时激活显示竖线
        chartView.isHighlightPerDragEnabled = true
        //触摸时激活显示竖线
        chartView.isHighlightPerTapEnabled = false
        //结束双击放大图表
        chartView.isDoubleTapToZoomEnabled = false
        //自动刷新, 当最高最低数据改变后会立即更新
        chartView.isAutoScaleMinMaxEnabled = true

        //隐藏描述文字
        val desc = chartView.description
        // With the description and legend disabled, the plot area is not shared with label or key
        // text.
        desc.isEnabled = false
        val legend = chartView.legend
        legend.isEnabled = false


        // Borders use chart_border_color, the same colour as the axis lines and grids.
        chartView.setDrawBorders(true)
        chartView.isScaleYEnabled = false;
        //设置边框颜色
        chartView.setBorderColor(ContextCompat.getColor(chartView.context, R.color.chart_border_color))

        // This replaces any value-selected listener set on the chart before init.
        chartView.setOnChartValueSelectedListener(LogOnValueSelectedListener())

        //隐藏左边Y轴
        chartView.axisLeft.isEnabled = false

        //显示右边Y轴
        chartView.axisRight.isEnabled = true;

        //设置X轴属性
        chartView.xAxis.apply {
            setAxisLineColor(ContextCompat.getColor(chartView.context, R.color.chart_border_color))
            position = XAxis.XAxisPosition.BOTTOM_INSIDE // 标签显示在柱状线内
            setDrawGridLines(true)
            // The x axis always starts at 0, even if the data begins later.
            axisMinimum = 0f
            // getDimension returns pixels, which are converted with px2sp before being passed to
            // the axis text size.
            textSize = SizeUtils.px2sp(chartView.context.resources.getDimension(R.dimen.xAxisLabelTextSize)).toFloat()
            textColor = ContextCompat.getColor(chartView.context, R.color.lable_xy) // 字体颜色
            gridColor = ContextCompat.getColor(chartView.context, R.color.chart_border_color)
            // Grid lines are drawn as 10-unit dashes with 10-unit gaps and phase 0.
            enableGridDashedLine(10f, 10f, 0f)
            // The formatter receives the chart itself, so x labels are built from this chart's
            // state.
            valueFormatter = TimeAxisValueFormatter(chartView)
        }

        //设置右边Y轴属性
        chartView.axisRight.apply {
            setAxisLineColor(ContextCompat.getColor(chartView.context, R.color.chart_border_color))
            position = YAxis.YAxisLabelPosition.INSIDE_CHART // 标签显示在柱状线内
            textSize = SizeUtils.px2sp(chartView.context.resources.getDimension(R.dimen.yAxisLabelTextSize)).toFloat()
            textColor = ContextCompat.getColor(chartView.context, R.color.lable_xy) // 字体颜色
            gridColor = ContextCompat.getColor(chartView.context, R.color.chart_border_color)    // 网格线颜色
            setDrawGridLines(true);
            enableGridDashedLine(10f, 10f, 0f)
            valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase): String {
                    // The value is truncated to Int before conversion, so 123.9 and 123.1 both
                    // give the label for 123.
                    return angle2yuan(value.toInt(), 1).toPlainString()
                }
            }
        }
    }
}
