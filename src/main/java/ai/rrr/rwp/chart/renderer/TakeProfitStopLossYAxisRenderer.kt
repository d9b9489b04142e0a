/*
 * Draws the y-axis for take-profit and stop-loss lines. Axis labels are suppressed. Each
 * TakeProfitStopLossLimitLine becomes a horizontal line broken by a rounded box centred on the
 * chart. The box shows the price and direction on its top row and an expectation label and value
 * on its second row. Other limit lines go to the parent renderer. textPaint and mLimitLinePaint
 * are shared state, recoloured on every call.
 */
package ai.rrr.rwp.chart.renderer

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.components.TakeProfitStopLossLimitLine
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class TakeProfitStopLossYAxisRenderer(context: Context,
                                      viewPortHandler: ViewPortHandler,
                                      yAxis: YAxis,
                                      trans: Transformer)
    : CustomYAxisRenderer(context, viewPortHandler, yAxis, trans) {

    /**
     * Left empty, so this renderer draws no y-axis value labels.
     */
    override fun drawYLabels(c: Canvas?, fixedPosition: Float, positions: FloatArray?, offset: Float) {
    }

    /**
     * Shared by drawLimitLine and getRectBgHeight, which both overwrite its text size; after each
     * draw its colour stays at the last line's colour.
     */
    var textPaint = Paint()
    /**
     * One rectangle reused across calls; its four bounds are rewritten before every draw.
     */
    private val bgRect = RectF()

    override fun drawLimitLine(c: Canvas, l: LimitLine, pts: FloatArray, limitLinePath: Path) {
        if (l is TakeProfitStopLossLimitLine) {
            textPaint.color = Color.WHITE
            textPaint.textSize = l.textSize

            val textSpace = l.textSpace
            val labelPadding = l.padding
            val bgRectRadius = l.bgRectRadius

            val formatPriceWidth = Utils.calcTextWidth(textPaint, l.formatPrice)

            val orientationLabelWidth = Utils.calcTextWidth(textPaint, l.orientationLabel)

            val expectValueLabelWidth = Utils.calcTextWidth(textPaint, l.expectValueLabel)
            val formatExpectValueWidth = Utils.calcTextWidth(textPaint, l.formatExpectValue)

            val formatPriceHeight = Utils.calcTextHeight(textPaint, l.formatPrice)
            val expectValueLabelHeight = Utils.calcTextHeight(textPaint, l.expectValueLabel)

            // The top row is price, gap and direction label; the bottom row is expectation label,
            // gap and value. For example, 60+8+30=98 and 40+8+70=118.
            val rectWidth1 = formatPriceWidth + textSpace + orientationLabelWidth
            val rectWidth2 = expectValueLabelWidth + textSpace + formatExpectValueWidth

            //绘制背景框
            //背景框宽度
            val rectWidth = if (rectWidth1 >= rectWidth2) rectWidth1 + labelPadding * 2 else rectWidth2 + labelPadding * 2
            // The box takes the wider row plus padding on both sides, so rows of 98 and 118 with
            // padding 6 give a width of 130.
            val rectHeight = getRectBgHeight(textPaint, l)
            val contentCenter = mViewPortHandler.contentCenter
            // The box is centred horizontally on the content area and vertically on pts[1], the
            // line's pixel y. With a centre x of 200 it spans 135 to 265. These are Doubles from
            // the 2.0 division, converted to Float where used.
            val rectLeft = contentCenter.x - rectWidth / 2.0
            val rectRight = contentCenter.x + rectWidth / 2.0
            val rectTop = pts[1] - rectHeight / 2.0
            val rectBottom = pts[1] + rectHeight / 2.0

            // The line is drawn as two segments, content left to box left and box right to content
            // right, so it stops at the box edges. Resetting the path after each segment keeps
            // them from accumulating. Both use mLimitLinePaint as it stands on entry.
            limitLinePath.moveTo(mViewPortHandler.contentLeft(), pts[1])
            limitLinePath.lineTo(rectLeft.toFloat(), pts[1])
            c.drawPath(limitLinePath, mLimitLinePaint)
            limitLinePath.reset()

            limitLinePath.moveTo(rectRight.toFloat(), pts[1])
            limitLinePath.lineTo(mViewPortHandler.contentRight(), pts[1])
            c.drawPath(limitLinePath, mLimitLinePaint)
            limitLinePath.reset()

            bgRect.left = rectLeft.toFloat()
            bgRect.top = rectTop.toFloat()
            bgRect.right = rectRight.toFloat()
            bgRect.bottom = rectBottom.toFloat()
            // Fill comes first, then a stroke in the line colour, so the border sits over the
            // background; the paint is left in STROKE with lineColor.
            mLimitLinePaint.color = ContextCompat.getColor(context, R.color.chart_left_limit_line_label_bg_color)
            mLimitLinePaint.style = Paint.Style.FILL
            c.drawRoundRect(bgRect, bgRectRadius, bgRectRadius, mLimitLinePaint)

            mLimitLinePaint.color = l.lineColor
            mLimitLinePaint.style = Paint.Style.STROKE
            c.drawRoundRect(bgRect, bgRectRadius, bgRectRadius, mLimitLinePaint)//绘制边框

            //绘制文字
            //价格
            c.drawText(l.formatPrice, rectLeft.toFloat() + labelPadding, pts[1] - formatPriceHeight / 2f + 2, textPaint)
            //涨跌
            c.drawText(l.expectValueLabel, rectLeft.toFloat() + labelPadding, pts[1] + expectValueLabelHeight / 2f + labelPadding + 2, textPaint)
            //涨跌比
            c.drawText(l.formatExpectValue, rectLeft.toFloat() + labelPadding + expectValueLabelWidth + textSpace, pts[1] + expectValueLabelHeight / 2f + labelPadding + 2, textPaint)
            // Top-row baselines sit half a text height above pts[1], and bottom-row baselines sit
            // half a height plus padding below it, each shifted down 2 px. Only the direction
            // label uses the line colour; the other three texts were drawn white.
            textPaint.color = l.lineColor
            //买卖方向
            c.drawText(l.orientationLabel, rectLeft.toFloat() + labelPadding + formatPriceWidth + textSpace, pts[1] - formatPriceHeight / 2f + 2, textPaint)
        } else {
            // Any other kind of limit line is drawn by the parent renderer.
            super.drawLimitLine(c, l, pts, limitLinePath)
        }
    }

    /**
     * Builds a Paint with the line's text size and delegates the measurement to the two-argument
     * version.
     */
    fun getRectBgHeight(l: TakeProfitStopLossLimitLine): Float {
        val paint = Paint()
        paint.textSize = l.textSize
        return getRectBgHeight(paint, l)
    }

    /**
     * Height is direction-label height, gap, expectation-label height and padding top and bottom,
     * e.g. 12+8+12+2*6=44. It measures with textPaint, whose text size it sets, not with the paint
     * argument.
     */
    fun getRectBgHeight(paint: Paint, l: TakeProfitStopLossLimitLine): Float {
        textPaint.textSize = l.textSize
        return Utils.calcTextHeight(textPaint, l.orientationLabel) + l.textSpace + Utils.calcTextHeight(textPaint, l.expectValueLabel) + 2 * l.padding//背景框高度
    }
}
