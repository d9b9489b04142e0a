/*
 * A bar chart with dashed grids, a bottom x axis labelled with each entry's date, and a left y
 * axis labelled with a leading plus sign. Styling is done once in init(). setNewData builds the
 * single data set on first use, afterwards only swaps its values, and then scrolls to the last
 * bar.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet

import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import java.text.SimpleDateFormat

class RebateBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BarChart(context, attrs, defStyleAttr) {

    init {
        // Runs after the base constructor. The value 150 is converted with px2dp before it is
        // passed as the horizontal drag offset.
        setDragOffsetX(SizeUtils.px2dp(150F).toFloat())
    }

    /**
     * Called from the base chart's constructor, so it runs before this class's property
     * initializers. The format field is only read later, inside the x-axis formatter, once drawing
     * starts.
     */
    override fun init() {
        super.init()

        // 是否双指变大缩小高
        setPinchZoom(false)
        setDrawBorders(true) // 画边框
        setBorderColor(ContextCompat.getColor(context, R.color.ds_split))

        description.text = ""
        description.isEnabled = false
        isDoubleTapToZoomEnabled = false // 不双击缩放
        legend.isEnabled = false


        xAxis.run {
            setDrawGridLines(true)// x轴是否划线
            enableGridDashedLine(10f, 10f, 0f)
            gridColor = ContextCompat.getColor(context, R.color.ds_split)

            position = XAxis.XAxisPosition.BOTTOM
            textColor = ContextCompat.getColor(context, R.color.chart_axis_label_color)

            // Treats the axis value as an index into the first data set: 3.7 becomes index 3, and
            // that entry's time is shown as MM-dd. Indexes at or past entryCount get an empty
            // label.
            setValueFormatter { value, axis ->
                val dataSet = data.getDataSetByIndex(0)
                val dataSet2 = dataSet as DataSet<*>
                val index = value.toInt()
                if (index < dataSet2.entryCount) {
                    val entry = dataSet2.getEntryForIndex(index)
                    val time = entry.time
                    format.format(time.toMillisecond())
                } else {
                    ""
                }
            }
        }


        axisLeft.run {
            isEnabled = true
            setDrawGridLines(true)
            enableGridDashedLine(10f, 10f, 0f)
            gridColor = ContextCompat.getColor(context, R.color.ds_split)

            textColor = ContextCompat.getColor(context, R.color.chart_axis_label_color)
            // Zero prints as 0.0. Any other value is truncated to Int and prefixed with +, so 12.8
            // is shown as + followed by angle2yuan(12, 1).
            valueFormatter = IAxisValueFormatter { value, axis ->
                if (value == 0F) "0.0" else "+" + angle2yuan(value.toInt(), 1).toPlainString()
            }
        }


        axisRight.run {
            isEnabled = false
        }
    }

    @SuppressLint("SimpleDateFormat")
    private val format = SimpleDateFormat("MM-dd")

    /**
     * The values list must be non-empty, because last() is read to scroll to it. Replacing values
     * in place keeps the colour and highlight settings made by createBarDataSet.
     */
    fun setNewData(values: ArrayList<BarEntry>) {
        //没有数据才自动填充，（图表会自动复用）
        if (data == null || data.dataSetCount <= 0) {
            val sets = ArrayList<IBarDataSet>()
            val dataSet = createBarDataSet(values)
            sets.add(dataSet)

            val newData = BarData(sets)
            newData.barWidth = 0.3F
            data = newData
        } else {
            //有数据就更换数据
            val barData = barData
            val barDataSet = barData.getDataSetByIndex(0) as BarDataSet
            barDataSet.values = values
        }

        // Both refreshes are needed: the data recomputes its min and max first, then the chart
        // recalculates its axes before moveViewToX uses them.
        data.notifyDataChanged()
        notifyDataSetChanged()
        val last = values.last()
        moveViewToX(last.x)

        invalidate()
    }

    private fun createBarDataSet(values: ArrayList<BarEntry>): IBarDataSet {
        val dataSet = BarDataSet(values, null)
        dataSet.color = Color.parseColor("#FFEDAB")
        dataSet.setDrawIcons(false)//外部图标
        dataSet.setDrawValues(false)//绘制文字
        dataSet.isHighlightEnabled = true//点击高亮
        dataSet.highLightColor = ContextCompat.getColor(context, R.color.ds_master)
        return dataSet
    }
}
