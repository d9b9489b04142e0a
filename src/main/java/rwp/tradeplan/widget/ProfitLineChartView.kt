/*
 * Wraps a line chart in a FrameLayout and plots either profit ratios or per-share values against
 * trade dates. The constructor inflates the layout and styles the chart, the X axis and the right
 * Y axis once. setProfitData or setDeductionData then stores the first trade date in INIT_TIME,
 * installs a marker, turns each record into an entry whose x is its offset from that date, and
 * passes the entries to setLineData. The X-axis formatter, the marker and onValueSelected all add
 * INIT_TIME back to recover real timestamps.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.socket.model.DateDetail
import ai.rrr.rwp.socket.model.StarDateDetail
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond

import android.content.Context
import android.graphics.DashPathEffect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.blankj.utilcode.util.LogUtils
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.view_profit_line_chart.view.*

import rwp.tradeplan.R

class ProfitLineChartView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), OnChartValueSelectedListener {

    private var listener: OnValueSelectedListener? = null
    /**
     * Trade date of the first record, in seconds, subtracted from every x value. It stays 0 until
     * data is set, so earlier labels treat x values as absolute seconds.
     */
    private var INIT_TIME = 0L

    init {
        inflate(context, R.layout.view_profit_line_chart, this)
        setChartStyle()
        setChartX()
        setChartY()
        chart.animateX(600)
    }


    private fun setChartStyle() {
        chart.setBackgroundColor(resources.getColor(R.color.white))
        chart.description.isEnabled = false
        chart.setExtraOffsets(16f, 1f, 16f, 16f)
        chart.setTouchEnabled(true)
        chart.setNoDataText(null)
        chart.setDrawGridBackground(false)
        chart.setOnChartValueSelectedListener(this)
        chart.setTouchEnabled(true)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(true)
        val l = chart.legend
        l.isEnabled = false
    }

    private fun setChartX() {
        val xAxis = chart.xAxis

        xAxis.textColor = resources.getColor(R.color.gray)
        xAxis.textSize = 12f
        xAxis.mLabelHeight = 20

        // Maps an x offset back to a date. For example, value 86400 with INIT_TIME 1600000000
        // gives (86400 + 1600000000) × 1000 = 1600086400000 ms, shown as month-day. A new
        // SimpleDateFormat is built for each label.
        xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            val simpleDateFormat = SimpleDateFormat("MM-dd")
            LogUtils.d("profitLine ：" + value.toLong() * 1000 + " >> " + simpleDateFormat.format(value.toLong()))
            simpleDateFormat.format((value.toLong() + INIT_TIME) * 1000)
        }

        // Forces exactly seven evenly spaced labels, so a label may fall between trade dates.
        xAxis.setLabelCount(7, true)

        xAxis.setGranularity(1f)

        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
    }

    private fun setChartY() {
        val rightAxis = chart.axisRight
        val leftAxis = chart.axisLeft

        leftAxis.isEnabled = false

        rightAxis.textColor = resources.getColor(R.color.gray)
        rightAxis.textSize = 12f
        // Percent labels are the default. setDeductionData replaces this formatter, and
        // setProfitData leaves whatever formatter is installed.
        rightAxis.valueFormatter = (PercentFormatter() as IAxisValueFormatter)
        rightAxis.setDrawLabels(true)
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawAxisLine(false)
        rightAxis.enableGridDashedLine(5f, 5f, 0f)
        rightAxis.setLabelCount(6, true)
    }

    fun setDeductionData(data: ArrayList<DateDetail>) {
        // Empty input returns before INIT_TIME, the marker or the chart data change, so the
        // previous plot stays.
        if (data.size == 0 || data.isEmpty()) return

        //图表把时间戳转成毫秒
        INIT_TIME = data[0].tradedate

        // A fresh marker is attached on every call and is handed the same base time used for the x
        // offsets.
        val mv = MyPlanMarkerView(context, R.layout.view_myplan_marker)
        mv.setChartView(chart)
        chart.marker = mv
        mv.setInitTime(INIT_TIME)
        val values = ArrayList<Entry>()
        for (i in data.indices) {
            val y = data[i].plshare
            val x = data[i].tradedate
            // x is the offset from the first date, e.g. 1600086400 − 1600000000 = 86400. Small
            // offsets stay exact as floats, while full epoch seconds near 1.6e9 would round to
            // multiples of 128.
            val f = (x - INIT_TIME).toFloat()

            values.add(Entry(f, y.toFloat()))

            LogUtils.d("profitLine: x= ${x.toMillisecond().toFloat()} y = $y" )
        }

        setLineData(values)
        val rightAxis = chart.axisRight

        // Replaces the right-axis labels with angle2yuan(value, 2), rendered through
        // toPlainString.
        rightAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            LogUtils.d("profitLine ：" + value.toLong())
            angle2yuan(value.toString(), 2).toPlainString()
        }

    }
    /**
     * Same flow as setDeductionData, but plots plratio with the MyMarkerView layout and leaves the
     * right-axis formatter untouched.
     */
    fun setProfitData(data: ArrayList<StarDateDetail>) {
        if (data.size == 0 || data.isEmpty()) return

        //图表把时间戳转成毫秒
        INIT_TIME = data[0].tradedate

        val mv = MyMarkerView(context, R.layout.view_marker)
        mv.setChartView(chart)
        chart.marker = mv
        mv.setInitTime(INIT_TIME)
        val values = ArrayList<Entry>()
        for (i in data.indices) {
            val y = data[i].plratio
            val x = data[i].tradedate
            val f = (x - INIT_TIME).toFloat()

            values.add(Entry(f, y ))

            LogUtils.d("profitLine: x= ${x.toMillisecond().toFloat()} y = $y" )
        }

        setLineData(values)

    }

    /**
     * Reuses dataset 0 when the chart already holds data, so the styling below is applied only on
     * the first call. Updates notify the dataset, then the LineData, then the chart, so ranges are
     * recomputed from the new values.
     */
    private fun setLineData(values: ArrayList<Entry>) {
        val set1: LineDataSet

        if (chart.data != null && chart.data.dataSetCount > 0) {
            set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            (chart.data as LineData).notifyDataChanged()
            chart.notifyDataSetChanged()

        } else {
            set1 = LineDataSet(values, "")

            set1.setDrawValues(false)
            //初始数据线圆点的大小
            set1.lineWidth = 2.5f
            set1.circleRadius = 4f
            //数据线的颜色
            set1.color = resources.getColor(R.color.ds_button_start_color)
            //数据点的填充色
            set1.setCircleColor(resources.getColor(R.color.ds_button_start_color))
            //是否设置数据线的所有点为空心圆
            set1.setDrawCircleHole(true)
            set1.setDrawCircles(true)
            //设置宽度
            set1.formLineWidth = 1f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.formSize = 15f

            set1.valueTextSize = 9f
            set1.enableDashedHighlightLine(10f, 5f, 0f)

            set1.setHighlightEnabled(true)//是否启用点击高亮线
            set1.highLightColor = ContextCompat.getColor(context,R.color.black_line)

            set1.setDrawFilled(true)
            // The fill reaches down to the left axis minimum; that axis is hidden, but its range
            // still sets the fill floor.
            set1.fillFormatter = IFillFormatter { dataSet, dataProvider -> chart.axisLeft.axisMinimum }
            // Below API 18 the gradient drawable is skipped and a flat fill color is used instead.
            if (Utils.getSDKInt() >= 18) {
                val drawable = ContextCompat.getDrawable(context, R.drawable.profit_char_fill_color)
                set1.fillDrawable = drawable
            } else {
                set1.fillColor = ContextCompat.getColor(context, R.color.fillcolor)
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)

            val data = LineData(dataSets)
            chart.data = data
        }
    }

    override fun onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.")
    }

    /**
     * Rebuilds the selected point's timestamp in seconds and passes it to the listener as text.
     * For example, x 86400 with INIT_TIME 1600000000 gives 1600086400. Both branches compute the
     * same value, and the !! makes a null entry throw.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        var timeStamp = 0L
        timeStamp = if (e is CandleEntry) {
            e.x.toLong() + INIT_TIME
        } else {
            e!!.x.toLong() + INIT_TIME
        }


        listener?.run {
            onTouch(timeStamp.toString())
        }
    }


    /**
     * Only one listener is held; a later call replaces it.
     */
    fun setOnValueSelectedListener(onValueSelectedListener: OnValueSelectedListener) {
        this.listener = onValueSelectedListener
    }


    interface OnValueSelectedListener {
        fun onTouch(date: String)
    }
}
