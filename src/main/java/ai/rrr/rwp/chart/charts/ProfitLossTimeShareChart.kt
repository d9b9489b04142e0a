/*
 * Draws a minute-line time-share chart whose right axis also shows take-profit and stop-loss
 * prices as limit lines. Setting either data property adds or removes its limit line, copies the
 * prices into it and refreshes the chart. After new data, incremental data or a quote update,
 * ensureAddLimitLine puts back any line whose data is set but which is missing from the axis.
 * commonInit swaps in a right axis whose range first passes through resizeMinAndMax. That method
 * stretches the range to include the lines' prices, but limits the stretch so a distant price is
 * pinned near the edge through openlimit. Dragging, per-tap highlighting and Y scaling are off,
 * and the whole data set is always in view.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.components.TakeProfitStopLossLimitLine
import ai.rrr.rwp.chart.listener.CustomBarLineChartTouchListener
import ai.rrr.rwp.chart.renderer.TakeProfitStopLossYAxisRenderer
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.Type
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import com.blankj.utilcode.util.ScreenUtils
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.Utils

import java.util.ArrayList

class ProfitLossTimeShareChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TimeShareChart(context, attrs, defStyleAttr) {
    companion object {
        /**
         * The entry cap, 720, is passed to Config and is also the entry count that
         * getMostSuitableEntryCount spreads across the screen width.
         */
        const val MAX_ENTRY_SIZE = 240 * 3

        /**
         * This is in dp: it is used as dragOffsetX and is converted to pixels in
         * getMostSuitableEntryCount.
         */
        const val DRAG_OFFSET_X_DP_VALUE = 100f

        /**
         * This is the fraction of view height that the right axis may extend past the data on each
         * side, before the height of the line's label background is added.
         */
        const val PROFIT_LOSS_MAX_MARGIN_SCALE = 0.093023255f
    }

    private val TAG = ProfitLossTimeShareChart::class.java.simpleName

    /**
     * It is built on first access, and building it adds it to the right axis. The setter's
     * contains check therefore finds it already present and never adds it twice.
     */
    private val takeProfitPxLine: TakeProfitStopLossLimitLine by lazy {
        TakeProfitStopLossLimitLine().apply {
            lineWidth = 0.5f
            lineColor = ColorService.getProfitColor()

            axisRight.addLimitLine(this)
        }
    }

    private val stopLossPxLine: TakeProfitStopLossLimitLine by lazy {
        TakeProfitStopLossLimitLine().apply {
            lineWidth = 0.5f
            lineColor = ColorService.getLossColor()

            axisRight.addLimitLine(this)
        }
    }

    /**
     * Null removes the line. Non-null makes sure the line is on the axis and copies the data into
     * it. Either way notifyDataSetChanged recalculates the axis bounds, so resizeMinAndMax sees
     * the new price.
     */
    var stopLossLineData: StopLossLineData? = null
        set(value) {
            field = value

            if (value == null) {
                axisRight.removeLimitLine(stopLossPxLine)
            } else {
                if (!axisRight.limitLines.contains(stopLossPxLine)) {
                    axisRight.addLimitLine(stopLossPxLine)
                }

                // The colour is read again on every set, so a changed colour scheme is picked up.
                stopLossPxLine.lineColor = ColorService.getLossColor()
                value.copyToLimitLine(stopLossPxLine)
            }

            notifyDataSetChanged()
            invalidate()
        }

    var takeProfitLineData: TakeProfitLineData? = null
        set(value) {
            field = value

            if (value == null) {
                axisRight.removeLimitLine(takeProfitPxLine)
            } else {
                if (!axisRight.limitLines.contains(takeProfitPxLine)) {
                    axisRight.addLimitLine(takeProfitPxLine)
                }

                takeProfitPxLine.lineColor = ColorService.getProfitColor()
                value.copyToLimitLine(takeProfitPxLine)
            }

            notifyDataSetChanged()
            invalidate()
        }

    init {
        isDragEnabled = false
        setHighlightPerTapEnabled(false)

        dragOffsetX = DRAG_OFFSET_X_DP_VALUE

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        config = Config(Type.MIN_LINE, MAX_ENTRY_SIZE, 1)
    }

    override fun commonInit() {
        // The right axis widens its range so the take-profit / stop-loss lines stay visible
        mAxisRight = object : YAxis(YAxis.AxisDependency.RIGHT) {
            // Every range calculation is widened or clamped here first, and only then does the
            // library derive the axis minimum, maximum and labels.
            override fun calculate(dataMin: Float, dataMax: Float) {
                val pair = resizeMinAndMax(dataMin, dataMax)

                super.calculate(pair.first, pair.second)
            }
        }

        setScaleYEnabled(false)
        isAutoScaleMinMaxEnabled = false

        // Besides drawing, this renderer reports the label background height per line, which
        // resizeMinAndMax converts into a price margin.
        mAxisRendererRight = TakeProfitStopLossYAxisRenderer(context, mViewPortHandler, mAxisRight, mRightAxisTransformer)

        mChartTouchListener = object :
            CustomBarLineChartTouchListener(this, mViewPortHandler.matrixTouch, 3f) {

            override fun endAction(me: MotionEvent?) {
                super.endAction(me)

                // The highlight is cleared whenever a gesture ends, so no highlight stays after
                // the finger lifts.
                chart.highlightValue(null, true)
            }
        }

        super.commonInit()
    }

    /**
     * Example: the view is 1000 px high and the data runs from 100 to 110, so 1 px is worth 0.01.
     * A stop loss at 80 gives a margin of about 93 px, or 0.93, plus a 20 px label, or 0.2. That
     * gives 98.87, so minY is clamped to 98.87 and stored as the line's openlimit.
     */
    private fun resizeMinAndMax(dataMin: Float, dataMax: Float): Pair<Float, Float> {
        val viewHeight = measuredHeight.toFloat()

        // Before the view is measured the height is zero, and the per-pixel price would divide by
        // it, so the range is returned unchanged.
        if (viewHeight == 0f) {
            Log.d(TAG, "viewHeight: $viewHeight, dataMin: $dataMin, $dataMax")

            return Pair(dataMin, dataMax)
        }

        val stopLoss = stopLossLineData
        val takeProfit = takeProfitLineData

        var minY = dataMin
        var maxY = dataMax

        val originPriceDValue = maxY - minY
        val onePxPriceDValue = originPriceDValue / viewHeight

        var minPxLine: TakeProfitStopLossLimitLine? = null
        // Take-profit is checked after stop-loss, against the already lowered minY. So whichever
        // price is lower wins, and its line is the one recorded.
        if (stopLoss != null && stopLoss.price < minY) {
            minY = stopLoss.price!!.toFloat()
            minPxLine = stopLossPxLine
        }
        if (takeProfit != null && takeProfit.price < minY) {
            minY = takeProfit.price!!.toFloat()
            minPxLine = takeProfitPxLine
        }

        var maxPxLine: TakeProfitStopLossLimitLine? = null
        if (stopLoss != null && stopLoss.price > maxY) {
            maxY = stopLoss.price!!.toFloat()
            maxPxLine = stopLossPxLine
        }
        if (takeProfit != null && takeProfit.price > maxY) {
            maxY = takeProfit.price!!.toFloat()
            maxPxLine = takeProfitPxLine
        }

        if (minY < dataMin) {
            // minPxLine is non-null here, because minY only falls below dataMin when one of the
            // branches above set it.
            val markerRectBgHeight = (mAxisRendererRight as TakeProfitStopLossYAxisRenderer).getRectBgHeight(minPxLine!!)
            val markerRectBgDPrice = onePxPriceDValue * markerRectBgHeight

            val maxDYOnce = viewHeight * PROFIT_LOSS_MAX_MARGIN_SCALE * onePxPriceDValue
            val mostSuitableMinY = dataMin - maxDYOnce - markerRectBgDPrice
            if (minY < mostSuitableMinY) {
                minY = mostSuitableMinY
                // The clamped bound is stored on the line so its price can sit beyond the visible
                // range.
                minPxLine.openlimit = mostSuitableMinY
            }
        }

        if (maxY > dataMax) {
            val markerRectBgHeight = (mAxisRendererRight as TakeProfitStopLossYAxisRenderer).getRectBgHeight(maxPxLine!!)
            val markerRectBgDPrice = onePxPriceDValue * markerRectBgHeight

            val maxDYOnce = PROFIT_LOSS_MAX_MARGIN_SCALE * viewHeight * onePxPriceDValue
            val mostSuitableMaxY = dataMax + maxDYOnce + markerRectBgDPrice
            if (maxY > mostSuitableMaxY) {
                maxY = mostSuitableMaxY
                maxPxLine.openlimit = mostSuitableMaxY
            }
        }

        Log.d(TAG, "viewHeight: $viewHeight, dataMin: $dataMin, $dataMax, minY: $minY, maxY: $maxY")

        return Pair(minY, maxY)
    }

    fun getMostSuitableEntryCount(): Int {
        // Width per entry when MAX_ENTRY_SIZE entries fill the screen minus 16 dp on each side.
        // Example: on a 1080 px screen at density 3, (1080 − 96) / 720 ≈ 1.37 px, 300 / 1.37 ≈ 219,
        // so the result is 939.
        val oneEntryMinWidth = (ScreenUtils.getScreenWidth() - Utils.convertDpToPixel(16f) * 2f) / MAX_ENTRY_SIZE
        // This is the number of extra entries that fit into the drag offset at the same per-entry
        // width. toInt truncates the total.
        val deltaEntryCount = Utils.convertDpToPixel(DRAG_OFFSET_X_DP_VALUE) / oneEntryMinWidth
        return (MAX_ENTRY_SIZE + deltaEntryCount).toInt()
    }

    override fun createLineDataSet(closePxValues: ArrayList<Entry>): LineDataSet {
        return super.createLineDataSet(closePxValues).apply {
            isHighlightEnabled = false
        }
    }

    /**
     * Whatever the base returns is passed through; the limit lines are checked only afterwards.
     */
    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        return super.setIncrementData(lines, moveToRight).also {
            ensureAddLimitLine()
        }
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        super.setNewData(lines)

        ensureAddLimitLine()
    }

    /**
     * Assigning a property to itself reruns its setter, which re-adds the line, copies the data
     * and refreshes. This happens only when the data is set but the line is missing from the axis.
     */
    private fun ensureAddLimitLine() {
        if(takeProfitLineData != null) {
            if (!axisRight.limitLines.contains(takeProfitPxLine)) {
                takeProfitLineData = takeProfitLineData
            }
        }
         if(stopLossLineData != null) {
            if (!axisRight.limitLines.contains(stopLossPxLine)) {
                stopLossLineData = stopLossLineData
            }
        }
    }

    /**
     * When the base reports an update, the view scrolls to the newest point. The limit lines are
     * checked whether or not it did.
     */
    override fun updateLatestQuote(quote: Quote): Boolean {
        return super.updateLatestQuote(quote).also {
            if (it) {
                movePointToRight()
            }

            ensureAddLimitLine()
        }
    }

    /**
     * Both arguments are ignored. The minimum and maximum visible range both equal the entry
     * count, so every entry is shown at once. If there is no data set, the range is 0.
     */
    override fun adjustVisibleXRange(ptPerNarrowestEntry: Float, ptPerWidestEntry: Float) {
        val range = getFirstDataSet()?.entryCount?.toFloat() ?: 0f

        setVisibleXRange(range, range)
    }
}
