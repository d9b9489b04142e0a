/*
 * Swaps the bar, line and candle layers of a combined chart for custom renderers and draws the
 * touch highlight above the values, with price and x-axis labels. drawHighlighted only stores the
 * highlight array. drawValues then draws the values, the stored highlights through the base class
 * and the labels, and clears the array, so highlights paint over the values.
 */
package ai.rrr.rwp.chart.renderer

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.TimeShareChart
import ai.rrr.rwp.chart.utils.touchXOnChartViewLeft
import ai.rrr.rwp.socket.util.toYuan

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.BubbleChartRenderer
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.ScatterChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

@Suppress("NON_EXHAUSTIVE_WHEN")
class CustomCombinedChartRenderer(val chart: CombinedChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : CombinedChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Built on first use because it needs the chart's context; the text uses the ds_bg colour so
     * it stands out on the filled label background.
     */
    private val highlightLabelPaint by lazy {
        Paint().apply {
            textSize = chart.context.resources.getDimension(R.dimen.yAxisLabelTextSize)
            color = ContextCompat.getColor(chart.context, R.color.ds_bg)
        }
    }

    /**
     * Fills the background shape of every highlight label, in the same colour resource as the
     * highlight line.
     */
    private val highlightRectPaint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(chart.context, R.color.highlight_line_color)
        }
    }

    /**
     * Applied on both sides of the text, so each padding adds twice to the label box width or
     * height.
     */
    private val rectPaddingX by lazy { chart.context.resources.getDimension(R.dimen.xAxisLabelRectPaddingX) }
    private val rectPaddingY by lazy { chart.context.resources.getDimension(R.dimen.xAxisLabelRectPaddingY) }

    /**
     * Rebuilds the sub-renderers in the chart's draw order, adding one only for layers whose data
     * is non-null; bubble and scatter layers keep the stock renderers.
     */
    override fun createRenderers() {
        // Cleared first so calling this again does not stack duplicate renderers.
        mRenderers.clear()
        (mChart.get() as? CombinedChart)?.run {
            this.drawOrder.forEach {
                when (it) {
                    CombinedChart.DrawOrder.BAR -> if (this.barData != null) mRenderers.add(CustomBarChartRenderer(this, mAnimator, mViewPortHandler))
                    CombinedChart.DrawOrder.BUBBLE -> if (this.bubbleData != null) mRenderers.add(BubbleChartRenderer(this, mAnimator, mViewPortHandler))
                    CombinedChart.DrawOrder.LINE -> if (this.lineData != null) mRenderers.add(CustomLineChartRenderer(this, mAnimator, mViewPortHandler))
                    CombinedChart.DrawOrder.CANDLE -> if (this.candleData != null) mRenderers.add(CustomCandleStickChartRenderer(this, mAnimator, mViewPortHandler))
                    CombinedChart.DrawOrder.SCATTER -> if (this.scatterData != null) mRenderers.add(ScatterChartRenderer(this, mAnimator, mViewPortHandler))
                }
            }
        }
    }

    /**
     * Set by drawHighlighted and consumed and cleared by drawValues; null means there is nothing
     * to highlight on this pass.
     */
    private var indices: Array<Highlight>? = null

    var highlightXLabelEnabled = true
    var highlightYLabelEnabled = true

    override fun drawValues(c: Canvas?) {
        try {
            super.drawValues(c)

            indices?.let {
                // Draws the stock highlight lines now, after the values, so they sit on top.
                super.drawHighlighted(c, indices)
                // touch mode 7: measuring mode, no highlight labels
                val ceyice = chart is TimeShareChart && (chart as TimeShareChart).getChartTouchListener().touchMode == 7
                if(!ceyice) {
                    // Candle data wins over line data, and only the first data set is used to find
                    // entries for every highlight.
                    val data = (chart.candleData ?: chart.lineData) as BarLineScatterCandleBubbleData
                    val dataSet = (data.dataSets[0] as? CandleDataSet) ?: (data.dataSets[0] as? LineDataSet)
                    it.forEach { hl ->
                        val e = dataSet!!.getEntryForXValue(hl.x, hl.y)
                        val i = dataSet.getEntryIndex(e)

                        // Candles are placed at their close and other entries at y, scaled by
                        // phaseY so labels follow the animation: a close of 200 at phaseY 0.5 maps
                        // to the value 100.
                        var pix = if (e is CandleEntry) chart.getTransformer(dataSet.axisDependency).getPixelForValues(e.x, e.close * mAnimator.phaseY) else chart.getTransformer(dataSet.axisDependency).getPixelForValues(e.x, e.y * mAnimator.phaseY)

                        // Labels are skipped when a marker is set, since the marker shows the
                        // point instead.
                        if (chart.marker == null) {
                            if (highlightXLabelEnabled) drawXLabel(c, i, pix.x.toFloat())
                            if (highlightYLabelEnabled) {
                                // The Float price is truncated to an Int before formatting.
                                val price = ((e as? CandleEntry)?.close ?: e.y)
                                // The extension decides whether the price label sits against the
                                // left or the right edge of the content area.
                                if (hl.touchXOnChartViewLeft(chart))
                                    drawLeftYLabel(c, price.toInt(), pix.y.toFloat())
                                else
                                    drawRightYLabel(c, price.toInt(), pix.y.toFloat())
                            }
                        }
                    }
                }
            }
            // Reached on every call, so stored highlights are drawn for one pass only.
            indices = null
        } catch (e: Exception) {
            // An exception thrown before the reset leaves the stored highlights in place for the
            // next call.
            e.printStackTrace()
        }
    }

    /**
     * Draws nothing here; drawing is deferred to drawValues.
     */
    override fun drawHighlighted(c: Canvas?, indices: Array<Highlight>?) {
        this.indices = indices
    }

    private fun drawLeftYLabel(c: Canvas?, price: Int, y: Float) {
        // Prices of 1000 or more use 2 digits and smaller ones use 4.
        var label = price.toYuan(2).toPlainString()
        if (price < 1000) label = price.toYuan(4).toPlainString()
        val labelWidth = Utils.calcTextWidth(highlightLabelPaint, label).toFloat()
        val labelHeight = Utils.calcTextHeight(highlightLabelPaint, label).toFloat()

        // The box is text plus padding, and the extra 7dp forms the tip. For example, padding 4
        // and text width 40 give a box 48 wide with the tip at 48 + 7dp.
        val rectWidth = SizeUtils.dp2px(7f) + (rectPaddingX * 2 + labelWidth)
        val rectHeight = rectPaddingY * 2 + labelHeight
        val rectMiniWidth = rectPaddingX * 2 + labelWidth

        val path = Path()
        // The outline runs from the bottom-left at the content edge up to the top, right to the
        // box edge, out to the tip at y, and back to the bottom of the box, giving a tag that
        // points into the chart.
        path.moveTo(mViewPortHandler.contentLeft(), y + rectHeight / 2)
        path.lineTo(mViewPortHandler.contentLeft(), y - rectHeight / 2)
        path.lineTo(mViewPortHandler.contentLeft() + rectMiniWidth, y - rectHeight / 2)
        path.lineTo(mViewPortHandler.contentLeft() + rectWidth, y)
        path.lineTo(mViewPortHandler.contentLeft() + rectMiniWidth, y + rectHeight / 2)
        path.moveTo(mViewPortHandler.contentLeft(), y + rectHeight / 2)
        path.close()

        c?.drawPath(path, highlightRectPaint)
        // The baseline at y plus half the text height roughly centres the text on the tip.
        c?.drawText(label, mViewPortHandler.contentLeft() + rectPaddingX, y + labelHeight / 2, highlightLabelPaint)
    }

    private fun drawRightYLabel(c: Canvas?, price: Int, y: Float) {
        // The right-hand label always uses 4 digits.
        val label = price.toYuan(4).toPlainString()
        val labelWidth = Utils.calcTextWidth(highlightLabelPaint, label).toFloat()
        val labelHeight = Utils.calcTextHeight(highlightLabelPaint, label).toFloat()

        val rectWidth = SizeUtils.dp2px(7f) + (rectPaddingX * 2 + labelWidth)
        val rectHeight = rectPaddingY * 2 + labelHeight
        val rectMiniWidth = rectPaddingX * 2 + labelWidth

        val path = Path()
        // This mirrors the left label: the box hugs contentRight and the tip points left at
        // rectWidth from the edge.
        path.moveTo(mViewPortHandler.contentRight(), y + rectHeight / 2)
        path.lineTo(mViewPortHandler.contentRight(), y - rectHeight / 2)
        path.lineTo(mViewPortHandler.contentRight() - rectMiniWidth, y - rectHeight / 2)
        path.lineTo(mViewPortHandler.contentRight() - rectWidth, y)
        path.lineTo(mViewPortHandler.contentRight() - rectMiniWidth, y + rectHeight / 2)
        path.moveTo(mViewPortHandler.contentRight(), y + rectHeight / 2)
        path.close()

        c?.drawPath(path, highlightRectPaint)
        // The text ends one padding inside contentRight.
        c?.drawText(label, mViewPortHandler.contentRight() - rectPaddingX - labelWidth, y + labelHeight / 2, highlightLabelPaint)
    }

    private fun drawXLabel(c: Canvas?, index: Int, x: Float) {
        // The formatter receives the entry's index within the data set, not its x value.
        val label = this.chart.xAxis.valueFormatter.getFormattedValue(index, this.chart.xAxis)
        val labelWidth = Utils.calcTextWidth(highlightLabelPaint, label)
        val labelHeight = Utils.calcTextHeight(highlightLabelPaint, label)

        // The box is centred on x and rests on the bottom of the content area.
        val rectWidth = rectPaddingX * 2 + labelWidth
        val rectHeight = rectPaddingY * 2 + labelHeight

        val path = Path()
        path.moveTo(x - rectWidth / 2, mViewPortHandler.contentBottom())
        path.lineTo(x - rectWidth / 2, mViewPortHandler.contentBottom() - rectHeight)
        path.lineTo(x + rectWidth / 2, mViewPortHandler.contentBottom() - rectHeight)
        path.lineTo(x + rectWidth / 2, mViewPortHandler.contentBottom())
        path.close()

        c?.drawPath(path, highlightRectPaint)
        // The text is centred horizontally, with its baseline half a text height below the box's
        // middle.
        c?.drawText(label, x - labelWidth / 2f, mViewPortHandler.contentBottom() - rectHeight / 2 + labelHeight / 2f, highlightLabelPaint)
    }
}
