/*
 * Donut chart showing how trades split across amount and leverage groups, with each slice sized by
 * the group's trade count. The constructor inflates the layout and sets the chart's look, legend
 * and entry animation once. setData then builds labels, entries and colors from a list and swaps
 * in the new data.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.socket.model.TradeDetails
import ai.rrr.rwp.socket.util.toYuan
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import rwp.tradeplan.R

class TradeDistributePieView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.view_trade_distribute_pie, this)
        findViewById<PieChart>(R.id.chart).setBackgroundColor(resources.getColor(R.color.white))
        findViewById<PieChart>(R.id.chart).setExtraOffsets(5f, 16f, 5f, 1f)
        findViewById<PieChart>(R.id.chart).setDrawSliceText(false)
        val description = Description()
        description.text = "交易分布"
        description.setTextColor(resources.getColor(R.color.ds_content))
        description.textSize = 18f
        description.setPosition(270f, 80f)
        findViewById<PieChart>(R.id.chart).description =description
        findViewById<PieChart>(R.id.chart).setDragDecelerationFrictionCoef(0.95f)
        findViewById<PieChart>(R.id.chart).isDrawHoleEnabled = true
        findViewById<PieChart>(R.id.chart).holeRadius = 64f
        findViewById<PieChart>(R.id.chart).setHoleColor(resources.getColor(R.color.white))
        findViewById<PieChart>(R.id.chart).setTransparentCircleRadius(0f)
        // Starting at -90 degrees puts the first slice at the top.
        findViewById<PieChart>(R.id.chart).rotationAngle = -90f
        findViewById<PieChart>(R.id.chart).isRotationEnabled = true
        findViewById<PieChart>(R.id.chart).isHighlightPerTapEnabled = false

        // The entry animation is started here, before any data has been set.
        findViewById<PieChart>(R.id.chart).animateY(1400, Easing.getEasingFunctionFromOption(Easing.EasingOption.EaseInOutQuad))
        val l = findViewById<PieChart>(R.id.chart).legend
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT)
        l.form = Legend.LegendForm.CIRCLE
        l.setTextColor(resources.getColor(R.color.ds_content))
        l.textSize = 12f
        l.isWordWrapEnabled = true
        l.isDrawInside = false
        l.xEntrySpace = 25f
        l.yEntrySpace = 1f
    }

    /**
     * A null list throws NullPointerException before the chart is touched, while an empty list
     * sets an empty data set.
     */
    fun setData(data: ArrayList<TradeDetails>?) {
        val parties = ArrayList<String>()
        val entries = ArrayList<PieEntry>()
        val colorArray = ArrayList<Int>()
        // The 25 base colors are applied to slices in entry order.
        colorArray.add(Color.rgb(235, 84, 83))
        colorArray.add(Color.rgb(126, 90, 191))
        colorArray.add(Color.rgb(52, 183, 243))
        colorArray.add(Color.rgb(105, 185, 109))
        colorArray.add(Color.rgb(254, 236, 100))
        colorArray.add(Color.rgb(253, 114, 75))
        colorArray.add(Color.rgb(143, 155, 121))
        colorArray.add(Color.rgb(233, 67, 123))
        colorArray.add(Color.rgb(93, 109, 189))
        colorArray.add(Color.rgb(51, 199, 217))
        colorArray.add(Color.rgb(157, 202, 107))
        colorArray.add(Color.rgb(249, 211, 78))
        colorArray.add(Color.rgb(189, 189, 189))
        colorArray.add(Color.rgb(170, 75, 186))
        colorArray.add(Color.rgb(72, 167, 243))
        colorArray.add(Color.rgb(47, 164, 153))
        colorArray.add(Color.rgb(212, 222, 96))
        colorArray.add(Color.rgb(253, 167, 57))
        colorArray.add(Color.rgb(121, 144, 155))
        colorArray.add(Color.rgb(222, 75, 248))
        colorArray.add(Color.rgb(124, 85, 251))
        colorArray.add(Color.rgb(85, 113, 250))
        colorArray.add(Color.rgb(71, 197, 252))
        colorArray.add(Color.rgb(255, 102, 136))
        colorArray.add(Color.rgb(237, 185, 5))
        var index = 0
        if (data!=null){
            for (details in data) {
                // The label shows the amount from toYuan(2) truncated to a whole number by toInt,
                // e.g. 12.99 shows as 12. It is followed by USDT, the lever value with the
                // leverage suffix, and the trade count.
                parties.add("${details.money.toYuan(2).toInt().toString() + "USDT-" + details.lever}倍杠杆   ${details.count}笔")
                // The slice value is the trade count, not the amount, so a group with more trades
                // gets a larger slice however small its money.
                entries.add(PieEntry(details.count.toFloat(), parties[index]))
                // From the seventh entry on, each entry appends a repeat of one of the first six
                // colors to the end of the list, e.g. index 6 appends color 0 and index 7 appends
                // color 1, so the list grows past 25.
                if (index > 5) colorArray.add(colorArray[index % 6])
                index++
            }
        }else{
            throw NullPointerException()
        }

        val dataSet = PieDataSet(entries, "")
        dataSet.colors = colorArray
        val pieData = PieData(dataSet)
        // Data is attached before the data-set styling below, and the invalidate at the end
        // redraws with all of it.
        findViewById<PieChart>(R.id.chart).data = pieData
        dataSet.setDrawValues(false)
        dataSet.sliceSpace = 0f
        dataSet.selectionShift = 5f
        pieData.setValueTextSize(11f)
        pieData.setValueTextColor(Color.WHITE)
        // Clears any highlighted slice left over from earlier data.
        findViewById<PieChart>(R.id.chart).highlightValues(null)
        findViewById<PieChart>(R.id.chart).invalidate()

    }

}
