/*
 * Draws the Y-axis limit lines of an MPAndroidChart chart, extending the library's YAxisRenderer.
 * A line of type CustomLimitLine that has a label leaves a gap at its left or right end, and the
 * label sits in that gap inside an optional filled or bordered tag shape. renderLimitLines walks
 * the axis's limit lines, sets the clip and the stroke paint for each one, turns its value into a
 * pixel y, and hands off to drawLimitLine. drawLimitLine strokes the line and then draws the
 * label. Both methods share the base class's buffer, path and paint, so drawLimitLine depends on
 * renderLimitLines having set pts[1] and the stroke settings first.
 */
package ai.rrr.rwp.chart.renderer

import ai.rrr.rwp.chart.components.CustomLimitLine

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Open, with drawLimitLine open too, so a subclass can change how a single limit line and its
 * label are drawn while reusing the loop, clipping and value-to-pixel conversion.
 */
open class CustomYAxisRenderer(
    val context: Context,
    viewPortHandler: ViewPortHandler,
    yAxis: YAxis,
    trans: Transformer
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    /**
     * Separate paint for the tag's fill and border, so tag colours and styles never disturb
     * mLimitLinePaint, which is reused for both line and text. Its colour, style and width are set
     * again before each use.
     */
    var mCustomLimitLineLabelPaint = Paint()


    /**
     * Returns at once when the axis has no limit lines, null or empty.
     */
    override fun renderLimitLines(c: Canvas) {
        val limitLines: MutableList<LimitLine>? = mYAxis.limitLines
        if (limitLines == null || limitLines.size <= 0) return

        // Only pts[1], the y value, is read after conversion. pts[0] is converted in place as
        // well, but nothing reads it.
        val pts = mRenderLimitLinesBuffer
        pts[0] = 0f
        pts[1] = 0f
        // Cleared once before the loop. After that, drawLimitLine resets the path after each
        // stroke, so one line's segment never carries into the next.
        val limitLinePath = mRenderLimitLines
        limitLinePath.reset()
        for (i in limitLines.indices) {
            val l = limitLines[i]
            // Disabled lines are skipped before c.save(), so every save in this loop is matched by
            // the restore at its end.
            if (!l.isEnabled) continue
            val clipRestoreCount = c.save()
            mLimitLineClippingRect.set(mViewPortHandler.contentRect)
            // A negative inset grows the clip vertically by lineWidth on each side. For example, a
            // 2px line at the top of the content area keeps its full thickness instead of being
            // cut in half. The clip is not widened horizontally.
            mLimitLineClippingRect.inset(0f, -l.lineWidth)
            c.clipRect(mLimitLineClippingRect)
            mLimitLinePaint.style = Paint.Style.STROKE
            mLimitLinePaint.color = l.lineColor
            mLimitLinePaint.strokeWidth = l.lineWidth
            mLimitLinePaint.pathEffect = l.dashPathEffect
            // The limit value goes into the y slot and pointValuesToPixel overwrites it in place
            // with the pixel y.
            pts[1] = l.limit
            mTrans.pointValuesToPixel(pts)
            // The paint arrives in stroke state for the line. drawLimitLine switches it to text
            // settings afterwards, which is why these settings are applied again for every line.
            drawLimitLine(c, l, pts, limitLinePath)
            c.restoreToCount(clipRestoreCount)
        }
    }

    /**
     * Builds a horizontal path at pts[1] across the content area, strokes it, then draws the
     * label. Custom lines choose a side through isLeftPosition. Plain lines use the library's
     * labelPosition.
     */
    open fun drawLimitLine(
        c: Canvas, l: LimitLine, pts: FloatArray, limitLinePath: Path
    ) {
        val isCustomLimitLine: Boolean = l is CustomLimitLine
        // Measured with the line's own text size and typeface, the same ones the label is drawn
        // with below, so the gap left in the line matches the label.
        mLimitLinePaint.typeface = l.typeface
        mLimitLinePaint.textSize = l.textSize
        // A null label is measured as an empty string. This width sets how large a gap is cut from
        // the line.
        var labelLineWidth: Float = Utils.calcTextWidth(mLimitLinePaint, l.label ?: "")
        // Only custom lines with a non-empty label get a gap. Every other line falls through and
        // is drawn at full content width.
        if (isCustomLimitLine && l.getLabel() != null && l.getLabel() != "") {
            val model: CustomLimitLine = l as CustomLimitLine
            val gap: Float = 4f
            // For example, with an x offset of 0 on a density-2 screen, offset is 4dp = 8px.
            val offset: Float = (l as CustomLimitLine).getXOffset() + Utils.convertDpToPixel(gap)
            if (model.isLeftPosition) {
                // With no tag, the line starts just past the text. With a tag, the offset counts
                // twice and paddingX is added. For example, with contentLeft 50, offset 8, label
                // width 40 and paddingX 10, the start is 99 without a tag and 116 with one.
                if (!model.isBorderEnable && !model.isFillEnable) {
                    limitLinePath.moveTo(
                        mViewPortHandler.contentLeft() + offset + labelLineWidth + 1, pts[1]
                    )
                } else {
                    limitLinePath.moveTo(
                        mViewPortHandler.contentLeft() + (offset * 2) + labelLineWidth + model.paddingX,
                        pts[1]
                    )
                }
            } else {
                // Without a left label, the line starts at the content's left edge.
                limitLinePath.moveTo(mViewPortHandler.contentLeft(), pts[1])
            }
            if (model.isRightPosition) {
                // Mirrors the left-side gap: the end point moves in from contentRight by the same
                // amounts.
                if (!model.isBorderEnable && !model.isFillEnable) {
                    limitLinePath.lineTo(
                        mViewPortHandler.contentRight() - offset - labelLineWidth - 1, pts[1]
                    )
                } else {
                    limitLinePath.lineTo(
                        mViewPortHandler.contentRight() - (offset * 2) - labelLineWidth - model.paddingX,
                        pts[1]
                    )
                }
            } else {
                limitLinePath.lineTo(mViewPortHandler.contentRight(), pts[1])
            }
        } else {
            limitLinePath.moveTo(mViewPortHandler.contentLeft(), pts[1])
            limitLinePath.lineTo(mViewPortHandler.contentRight(), pts[1])
        }

        // Stroked with the paint prepared in renderLimitLines. The reset leaves the shared path
        // empty for the next line.
        c.drawPath(limitLinePath, mLimitLinePaint)
        limitLinePath.reset()
        val label: String = l.label ?: ""

        // if drawing the limit-value label is enabled
        if (label != "") {
            // From here mLimitLinePaint is set up for text: no dash effect, the line's text
            // colour, typeface and size.
            mLimitLinePaint.style = l.textStyle
            mLimitLinePaint.pathEffect = null
            mLimitLinePaint.color = l.textColor
            mLimitLinePaint.typeface = l.typeface
            mLimitLinePaint.strokeWidth = 0.5f
            mLimitLinePaint.textSize = l.textSize
            labelLineWidth = Utils.calcTextWidth(mLimitLinePaint, label)
            val labelLineHeight: Float = Utils.calcTextHeight(mLimitLinePaint, label)
            // xOffset is 4dp plus the line's own x offset. yOffset is used only by the library
            // label positions further down.
            val xOffset: Float = Utils.convertDpToPixel(4f) + l.getXOffset()
            val yOffset: Float = l.lineWidth + labelLineHeight + l.getYOffset()
            val position: LimitLine.LimitLabelPosition = l.labelPosition
            // A custom line ignores labelPosition. If isLeftPosition is false, the label goes on
            // the right, even when isRightPosition is also false.
            if (isCustomLimitLine) {
                val model: CustomLimitLine = l as CustomLimitLine
                if (model.isLeftPosition) {
                    // The tag extends the text height plus paddingY on each side of the line. For
                    // example, with height 20 and padding 8px, topY is y−28 and bottomY is y+28.
                    val topY: Float =
                        pts[1] - labelLineHeight - Utils.convertDpToPixel(model.paddingY)
                    val bottomY: Float =
                        pts[1] + labelLineHeight + Utils.convertDpToPixel(model.paddingY)
                    // x is the tag's point on the line, past the text end by xOffset plus
                    // paddingX.
                    val x: Float =
                        mViewPortHandler.contentLeft() + xOffset + labelLineWidth + Utils.convertDpToPixel(
                            model.paddingX
                        )
                    mCustomLimitLineLabelPaint.strokeWidth = 2f
                    // The fill is a pointed shape: tip at (x, y), slanting back by paddingX/1.4 to
                    // the top edge and by paddingX/1.2 at the bottom, then running flat to
                    // contentLeft. With a 14px padding, the top slant is 10px and the bottom slant
                    // is about 11.7px.
                    if (model.isFillEnable) {
                        mCustomLimitLineLabelPaint.color = model.fillColor
                        mCustomLimitLineLabelPaint.style = Paint.Style.FILL
                        val borderPath: Path = Path()
                        borderPath.moveTo(x, pts[1])
                        borderPath.lineTo(
                            x - (Utils.convertDpToPixel(model.paddingX) / 1.4f), topY
                        )
                        borderPath.lineTo(mViewPortHandler.contentLeft(), topY)
                        borderPath.lineTo(mViewPortHandler.contentLeft(), bottomY)
                        borderPath.lineTo(
                            x - (Utils.convertDpToPixel(model.paddingX) / 1.2f), bottomY
                        )
                        borderPath.close()
                        c.drawPath(borderPath, mCustomLimitLineLabelPaint)
                    }
                    if (model.isBorderEnable) {
                        // The border is stroked only when its colour differs from fillColor,
                        // whether or not the fill is enabled. Its width comes from the limit line,
                        // replacing the 2f set above.
                        if (model.fillColor != model.borderColor) {
                            mCustomLimitLineLabelPaint.color = model.borderColor
                            mCustomLimitLineLabelPaint.style = Paint.Style.STROKE
                            mCustomLimitLineLabelPaint.strokeWidth = model.getLineWidth()
                            val borderPath: Path = Path()
                            borderPath.moveTo(x, pts[1])
                            borderPath.lineTo(
                                x - (Utils.convertDpToPixel(model.paddingX) / 1.4f), topY
                            )
                            // This side lies 2px left of contentLeft, outside the horizontal clip
                            // set in renderLimitLines, so at most the inner part of a wide stroke
                            // shows there.
                            borderPath.lineTo(mViewPortHandler.contentLeft() - 2, topY)
                            borderPath.lineTo(mViewPortHandler.contentLeft() - 2, bottomY)
                            borderPath.lineTo(
                                x - (Utils.convertDpToPixel(model.paddingX) / 1.2f), bottomY
                            )
                            borderPath.close()
                            c.drawPath(borderPath, mCustomLimitLineLabelPaint)
                        }
                    }

                    // The text starts at contentLeft + xOffset. Its baseline is half the text
                    // height below the line, minus 2px, so it sits about centred in the tag. With
                    // y 300 and height 20, the baseline is at 308.
                    mLimitLinePaint.textAlign = Paint.Align.LEFT
                    c.drawText(
                        label,
                        mViewPortHandler.contentLeft() + xOffset,
                        pts[1] + labelLineHeight / 2 - 2,
                        mLimitLinePaint
                    )

                } else {
                    // Right-side tag: the same shape as the left one, mirrored, with x measured in
                    // from contentRight.
                    val topY: Float =
                        pts[1] - labelLineHeight - Utils.convertDpToPixel(model.paddingY)
                    val bottomY: Float =
                        pts[1] + labelLineHeight + Utils.convertDpToPixel(model.paddingY)
                    val x: Float =
                        mViewPortHandler.contentRight() - xOffset - labelLineWidth - Utils.convertDpToPixel(
                            model.paddingX
                        )
                    mCustomLimitLineLabelPaint.strokeWidth = 2f
                    if (model.isFillEnable) {
                        mCustomLimitLineLabelPaint.color = model.fillColor
                        mCustomLimitLineLabelPaint.style = Paint.Style.FILL
                        val borderPath: Path = Path()
                        borderPath.moveTo(x, pts[1])
                        borderPath.lineTo(
                            x + (Utils.convertDpToPixel(model.paddingX) / 1.4f), topY
                        )
                        borderPath.lineTo(mViewPortHandler.contentRight(), topY)
                        borderPath.lineTo(mViewPortHandler.contentRight(), bottomY)
                        borderPath.lineTo(
                            x + (Utils.convertDpToPixel(model.paddingX) / 1.2f), bottomY
                        )
                        borderPath.close()
                        c.drawPath(borderPath, mCustomLimitLineLabelPaint)
                    }
                    if (model.isBorderEnable) {
                        if (model.fillColor != model.borderColor) {
                            mCustomLimitLineLabelPaint.color = model.borderColor
                            mCustomLimitLineLabelPaint.style = Paint.Style.STROKE
                            mCustomLimitLineLabelPaint.strokeWidth = model.getLineWidth()
                            val borderPath: Path = Path()
                            borderPath.moveTo(x, pts[1])
                            borderPath.lineTo(
                                x + (Utils.convertDpToPixel(model.paddingX) / 1.4f), topY
                            )
                            borderPath.lineTo(mViewPortHandler.contentRight() + 2, topY)
                            borderPath.lineTo(mViewPortHandler.contentRight() + 2, bottomY)
                            borderPath.lineTo(
                                x + (Utils.convertDpToPixel(model.paddingX) / 1.2f), bottomY
                            )
                            borderPath.close()
                            c.drawPath(borderPath, mCustomLimitLineLabelPaint)
                        }
                    }
                    // Right-aligned so the text ends xOffset in from the right edge. Unlike the
                    // left case, there is no −2 on the baseline.
                    mLimitLinePaint.textAlign = Paint.Align.RIGHT
                    c.drawText(
                        label,
                        mViewPortHandler.contentRight() - xOffset,
                        pts[1] + labelLineHeight / 2,
                        mLimitLinePaint
                    )

                }
            } else {
                // The library positions: a top label's baseline sits lineWidth + yOffset above the
                // line, and a bottom label's baseline sits lineWidth + text height + yOffset below
                // it. With lineWidth 1, height 20 and yOffset 0, RIGHT_TOP is at y−1 and
                // RIGHT_BOTTOM at y+21.
                if (position === LimitLine.LimitLabelPosition.RIGHT_TOP) {
                    mLimitLinePaint.textAlign = Paint.Align.RIGHT
                    c.drawText(
                        label,
                        mViewPortHandler.contentRight() - xOffset,
                        pts[1] - yOffset + labelLineHeight,
                        mLimitLinePaint
                    )
                } else if (position === LimitLine.LimitLabelPosition.RIGHT_BOTTOM) {
                    mLimitLinePaint.textAlign = Paint.Align.RIGHT
                    c.drawText(
                        label,
                        mViewPortHandler.contentRight() - xOffset,
                        pts[1] + yOffset,
                        mLimitLinePaint
                    )
                } else if (position === LimitLine.LimitLabelPosition.LEFT_TOP) {
                    mLimitLinePaint.textAlign = Paint.Align.LEFT
                    c.drawText(
                        label,
                        mViewPortHandler.contentLeft() + xOffset,
                        pts[1] - yOffset + labelLineHeight,
                        mLimitLinePaint
                    )
                } else {
                    // Any other position, including LEFT_BOTTOM, lands here. Its x is measured
                    // from offsetLeft rather than contentLeft.
                    mLimitLinePaint.textAlign = Paint.Align.LEFT
                    c.drawText(
                        label, mViewPortHandler.offsetLeft() + xOffset, pts[1] + yOffset, mLimitLinePaint
                    )
                }
            }
        }
    }
}
