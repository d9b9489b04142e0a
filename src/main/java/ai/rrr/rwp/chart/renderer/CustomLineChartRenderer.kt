/*
 * Extends the chart library's line renderer to draw, when the chart is a TimeShareChart in ceyice
 * mode, a comparison overlay between two highlighted points, and to draw a marker icon at every
 * highlight. Each frame, drawHighlighted sets the shared ceyiceMode and ceyiceDirection fields
 * first, then calls the base drawHighlighted. The library's base method calls drawHighlightLines
 * for each highlight, which in turn calls drawMarker, and both read those fields. drawHighlighted
 * then paints a gradient band between the two points and a rounded label box showing the value
 * change and percentage. Colours follow ColorService's profit and loss convention.
 */
package ai.rrr.rwp.chart.renderer

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.TimeShareChart
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.util.toYuan

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

import java.math.BigDecimal

class CustomLineChartRenderer(
        val chart: CombinedChart,
        animator: ChartAnimator,
        viewPortHandler: ViewPortHandler
) : LineChartRenderer(chart, animator, viewPortHandler) {


    /**
     * Returning true skips the base check that limits value drawing by how many entries are
     * visible.
     */
    override fun isDrawingValuesAllowed(chart: ChartInterface?): Boolean {
        return true
    }

    /**
     * Loaded lazily on first use, and the !! throws if the resource cannot be resolved; its
     * intrinsic size is also used when drawing the red, green and blue variants.
     */
    private val markerDrawable: Drawable by lazy {
        ContextCompat.getDrawable(chart.context, R.drawable.chart_ic_quote_marker_highlight)!!
    }

    private val markerDrawableRed: Drawable by lazy {
        ContextCompat.getDrawable(chart.context, R.drawable.chart_ic_quote_marker_highlight_red)!!
    }

    private val markerDrawableGreen: Drawable by lazy {
        ContextCompat.getDrawable(chart.context, R.drawable.chart_ic_quote_marker_highlight_green)!!
    }

    private val markerDrawableBlue: Drawable by lazy {
        ContextCompat.getDrawable(chart.context, R.drawable.chart_ic_quote_marker_highlight_blue)!!
    }

    /**
     * Reused across frames: within one drawHighlighted call it holds first the gradient band and
     * then the label box.
     */
    private val bgRect = RectF()
    private val mHighlightLinePath = Path()

    /**
     * Only the style is fixed here; the colour is assigned on every draw from the current
     * direction.
     */
    private val ceyiceRectPaint: Paint by lazy {
        Paint().also { paint ->
            paint.style = Paint.Style.FILL
        }
    }

    private val ceyiceLabelPaint: Paint by lazy {
        Paint().also { paint ->
            paint.textSize = chart.context.resources.getDimension(R.dimen.yAxisLabelTextSize)
            paint.color = Color.BLACK
        }
    }

    /**
     * Its shader is replaced each time a band is drawn, so no gradient carries over between
     * frames.
     */
    private val fillPaint = Paint()

    // 测一测模式
    private var ceyiceMode: Boolean = false
    // 测一测方向
    private var ceyiceDirection: Int = CEYICE_DIRECTION_EQUAL

    /**
     * Direction must be computed before the base call, because drawHighlightLines and drawMarker
     * run inside it and read ceyiceDirection. Example: highlights (x=5, y=10) and (x=2, y=12) give
     * h1 at x=2 and h2 at x=5; 10 < 12, so the direction is DOWN.
     */
    override fun drawHighlighted(c: Canvas, indices: Array<out Highlight>) {
        ceyiceMode = chart is TimeShareChart && chart.isCeyiceMode()
        if (ceyiceMode && indices.size >= 2) {
            val h1 = if (indices[0].x < indices[1].x) indices[0] else indices[1]
            // When both x values are equal, h1 is indices[1] and h2 is indices[0], so the two
            // still differ.
            val h2 = if (indices[0].x >= indices[1].x) indices[0] else indices[1]
            ceyiceDirection = when {
                h2.y > h1.y -> CEYICE_DIRECTION_UP
                h2.y < h1.y -> CEYICE_DIRECTION_DOWN
                else -> CEYICE_DIRECTION_EQUAL
            }
        } else {
            // With fewer than two highlights or outside ceyice mode, the direction resets so
            // colours and markers fall back to the neutral case.
            ceyiceDirection = CEYICE_DIRECTION_EQUAL
        }
        super.drawHighlighted(c, indices)
        if (ceyiceMode && indices.size >= 2) {
            val h1 = if (indices[0].x < indices[1].x) indices[0] else indices[1]
            val h2 = if (indices[0].x >= indices[1].x) indices[0] else indices[1]
            val lineData = mChart.lineData
            // Both entries are looked up in h1's data set.
            val set = lineData.getDataSetByIndex(h1.dataSetIndex)
            val e1 = set.getEntryForXValue(h1.x, h1.y)
            val e2 = set.getEntryForXValue(h2.x, h2.y)
            val dsize = (e2.y - e1.y).toDouble()
            var dsizeLabel = dsize.toYuan(2).toPlainString()
            // Magnitudes below 1000 get four decimal places instead of two.
            if (Math.abs(dsize) < 1000) {
                dsizeLabel = dsize.toYuan(4).toPlainString()
            }
            // Only rises get an explicit plus; a drop already prints its minus sign.
            if (e2.y > e1.y) {
                dsizeLabel = "+$dsizeLabel"
            }
            // Percent is dsize*100 / e1.y, rounded half-up to a whole number. Example: 50 to 53
            // gives 300/50 = "+6". If e1.y is zero, the division throws and the label becomes
            // "0.0".
            var dsizeScaleLabel = try {
                (BigDecimal(dsize * 100.0)
                        .divide(BigDecimal(e1.y.toDouble()), 0, BigDecimal.ROUND_HALF_UP)
                        .toPlainString())
            } catch (ignore: Throwable) {
                "0.0"
            }
            if (e2.y > e1.y) {
                dsizeScaleLabel = "+$dsizeScaleLabel"
            }
            // The surrounding spaces act as padding inside the box, since the labels are drawn
            // flush to its edges.
            val leftLabel = "   ${chart.resources.getString(R.string.quote_change_value)} ${dsizeLabel}  "
            val rightLabel = "  ${chart.resources.getString(R.string.quote_change_scale)} ${dsizeScaleLabel}%   "
            val rightLabelWidth = Utils.calcTextWidth(ceyiceLabelPaint, rightLabel)
            // The box is at least as wide as both labels together; otherwise it spans the two
            // points plus 80dp. Example: points 100px apart at density 2 give 260px.
            val rectMinWidth = Utils.calcTextWidth(ceyiceLabelPaint, leftLabel + rightLabel)
            val mostSuitableRectMinWidth = h2.drawX - h1.drawX + Utils.convertDpToPixel(80f)
            val bgWidth = if (mostSuitableRectMinWidth < rectMinWidth) {
                rectMinWidth
            } else {
                mostSuitableRectMinWidth
            }
            val labelYPadding =  Utils.convertDpToPixel(5f)
            val bgHeight =  Utils.calcTextHeight(ceyiceLabelPaint, rightLabel) + labelYPadding * 2
            var rectCenterX = (h2.drawX + h1.drawX) / 2
            // The centre is clamped so the box stays between 0 and contentWidth. If the box is
            // wider than contentWidth, the second clamp wins and the left edge goes negative.
            if (rectCenterX - bgWidth / 2 < 0) {
                rectCenterX = bgWidth / 2f
            }
            if (rectCenterX + bgWidth / 2 > chart.viewPortHandler.contentWidth()) {
                rectCenterX = chart.viewPortHandler.contentWidth() - bgWidth / 2
            }
            // The box's top sits at y=0, so its centre is half its height.
            val rectCenterY = bgHeight / 2
            // The band runs from h1 to h2 horizontally and from the box's middle down to the
            // content bottom. It is drawn before the box so the box covers the overlap.
            if (ceyiceDirection != CEYICE_DIRECTION_EQUAL) {
                bgRect.left = h1.drawX
                bgRect.top = rectCenterY
                bgRect.right = h2.drawX
                bgRect.bottom = chart.viewPortHandler.contentBottom()
                val endColor = if (ceyiceDirection == CEYICE_DIRECTION_UP) {
                    // A rise uses red when profit is shown red, otherwise green; a fall swaps
                    // them.
                    ContextCompat.getColor(chart.context,  if (ColorService.isProfitRedGreenLoss()) {
                        R.color.chart_ceyice_fill_color_red
                    } else {
                        R.color.chart_ceyice_fill_color_green
                    })
                } else {
                    ContextCompat.getColor(chart.context,  if (ColorService.isProfitRedGreenLoss()) {
                        R.color.chart_ceyice_fill_color_green
                    } else {
                        R.color.chart_ceyice_fill_color_red
                    })

                }
                // The gradient goes from the colour at contentTop to transparent at contentBottom,
                // and CLAMP holds the end colours beyond that range.
                fillPaint.shader = LinearGradient(
                        0f, chart.viewPortHandler.contentTop(),
                        0f, chart.viewPortHandler.contentBottom(),
                        endColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
                )
                c.drawRect(bgRect, fillPaint)
            }

            val bgRectLeftX = rectCenterX - bgWidth / 2
            val bgRectRightX = rectCenterX + bgWidth / 2
            val bgRectTopY = rectCenterY - bgHeight / 2
            val bgRectBottomY = rectCenterY + bgHeight / 2
            bgRect.left = bgRectLeftX
            bgRect.top = bgRectTopY
            bgRect.right = bgRectRightX
            bgRect.bottom = bgRectBottomY
            // Uses the same direction-to-colour rule as the highlight lines, so box and lines
            // match.
            ceyiceRectPaint.color = when (ceyiceDirection) {
                CEYICE_DIRECTION_DOWN -> ColorService.getLossColor()
                CEYICE_DIRECTION_UP -> ColorService.getProfitColor()
                else -> ContextCompat.getColor(chart.context, R.color.ds_master)
            }
            val bgRectRadius =  Utils.convertDpToPixel(10f)
            c.drawRoundRect(
                    bgRect,
                    bgRectRadius,
                    bgRectRadius,
                    ceyiceRectPaint
            )
            // Averaging the box edges and subtracting the average of the font's top and bottom
            // metrics centres the text vertically.
            val baseline = (bgRect.bottom + bgRect.top - ceyiceLabelPaint.fontMetrics.bottom - ceyiceLabelPaint.fontMetrics.top) / 2
            c.drawText(leftLabel, bgRectLeftX, baseline, ceyiceLabelPaint)
            // The right label is right-aligned to the box edge, while the left label starts at the
            // left edge.
            c.drawText(rightLabel, bgRectRightX - rightLabelWidth, baseline, ceyiceLabelPaint)
        }
    }

    /**
     * In ceyice mode only the vertical line is drawn, coloured by direction; otherwise the base
     * draws its usual lines.
     */
    override fun drawHighlightLines(c: Canvas?, x: Float, y: Float, set: ILineScatterCandleRadarDataSet<*>) {
        if (chart is TimeShareChart && chart.isCeyiceMode()) {
            mHighlightPaint.color = when (ceyiceDirection) {
                CEYICE_DIRECTION_DOWN -> ColorService.getLossColor()
                CEYICE_DIRECTION_UP -> ColorService.getProfitColor()
                else -> ContextCompat.getColor((chart as TimeShareChart).context, R.color.ds_master)
            }
            mHighlightPaint.strokeWidth = set.highlightLineWidth
            mHighlightPaint.pathEffect = set.dashPathEffectHighlight
            // draw vertical highlight lines (if enabled)
            if (set.isVerticalHighlightIndicatorEnabled) {

                // create vertical path
                mHighlightLinePath.reset()
                mHighlightLinePath.moveTo(x, mViewPortHandler.contentTop())
                mHighlightLinePath.lineTo(x, mViewPortHandler.contentBottom())
                c?.drawPath(mHighlightLinePath, mHighlightPaint)
            }

        } else {
            super.drawHighlightLines(c, x, y, set)
        }
        // The marker uses the first line data set's icon offset, whichever set was highlighted.
        val lineData = mChart.lineData
        val dataSet: ILineDataSet = lineData.dataSets[0]
        drawMarker(c, dataSet, x, y)
    }

    private fun drawMarker(c: Canvas?, dataSet: ILineDataSet, x: Float, y: Float) {
        // The offset is read as dp and converted to pixels before being added to the point.
        val iconsOffset = MPPointF.getInstance(dataSet.iconsOffset)
        iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
        iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)
        // A rise picks the profit-coloured icon and a fall the loss-coloured one; an equal
        // direction in ceyice mode gets blue, and outside ceyice mode the default icon is used.
        val drawable = if (ceyiceMode && ceyiceDirection == CEYICE_DIRECTION_UP) {
            if (ColorService.isProfitRedGreenLoss()) markerDrawableRed else markerDrawableGreen
        } else if (ceyiceMode && ceyiceDirection == CEYICE_DIRECTION_DOWN) {
            if (ColorService.isProfitRedGreenLoss()) markerDrawableGreen else  markerDrawableRed
        } else if (ceyiceMode && ceyiceDirection == CEYICE_DIRECTION_EQUAL) {
            markerDrawableBlue
        } else {
            markerDrawable
        }
        // Utils.drawImage centres the icon on the given point. Every variant is sized from
        // markerDrawable's intrinsic dimensions.
        Utils.drawImage(
                c,
                drawable,
                (iconsOffset.x + x).toInt(),
                (iconsOffset.y + y).toInt(),
                markerDrawable.intrinsicWidth,
                markerDrawable.intrinsicHeight
        )
    }

    /**
     * Codes stored in ceyiceDirection and compared only within this renderer.
     */
    companion object {
        const val CEYICE_DIRECTION_EQUAL = 0
        const val CEYICE_DIRECTION_DOWN = 1
        const val CEYICE_DIRECTION_UP = 2
    }
}
