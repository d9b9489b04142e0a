/*
 * Customises how MPAndroidChart's candlestick renderer draws highlights and value labels.
 * drawHighlighted resolves each highlight to its entry's close-price pixel and stores that point
 * on the Highlight. It then calls drawHighlightLines, which keeps the library's horizontal line
 * but swaps the thin vertical indicator for a filled band about as wide as the candle body.
 * drawValues labels each visible candle with its high price. It also draws entry icons, moving
 * them below the candle when the entry's index signal is up.
 */
package ai.rrr.rwp.chart.renderer

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.KLineChart
import ai.rrr.rwp.chart.utils.indexSignal
import ai.rrr.rwp.socket.model.IndexSignal

import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet
import com.github.mikephil.charting.renderer.CandleStickChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class CustomCandleStickChartRenderer(val chart: CombinedChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : CandleStickChartRenderer(chart, animator, viewPortHandler) {

    private val color: Int by lazy {
        ContextCompat.getColor(chart.context, R.color.highlight_line_color)
    }

    /**
     * Scratch buffer reused on every highlight, holding left x, close, right x and open. The
     * values are converted to pixels in place.
     */
    private val mBodyBuffers = FloatArray(4)
    private val offSet = 0.5f

    override fun drawHighlighted(c: Canvas, indices: Array<Highlight>) {

        val candleData = mChart.candleData

        for (indice in indices) {

            val set = candleData.getDataSetByIndex(indice.dataSetIndex)

            if (set == null || !set.isHighlightEnabled)
                continue

            // Entries outside the renderer's current x bounds are skipped, so nothing is drawn for
            // off-screen candles.
            val e = set.getEntryForXValue(indice.getX(), indice.getY())

            if (!isInBoundsX(e, set))
                continue

            // Scaling by phaseY makes the highlight point follow the chart's Y animation.
            val close = e.close * mAnimator.phaseY

            val pix = mChart.getTransformer(set.axisDependency).getPixelForValues(e.x, close)

            // The pixel point is stored even when no lines are drawn, so anything reading the
            // highlight's draw position still gets it.
            indice.setDraw(pix.x.toFloat(), pix.y.toFloat())
            // draw the lines
            if (chart !is KLineChart || chart.marker == null) {
                // Lines are skipped only for a KLineChart that has a marker; any other chart, or a
                // KLineChart without a marker, gets them.
                drawHighlightLines(c, pix.x.toFloat(), pix.y.toFloat(), set)
            }

        }
    }

    override fun drawHighlightLines(c: Canvas?, x: Float, y: Float, set: ILineScatterCandleRadarDataSet<*>?) {
        // The cast requires a CandleDataSet; any other data set type throws here.
        val dataSet = set as CandleDataSet
        // Turning the flag off before calling super leaves only the horizontal line from the
        // library. The flag stays off on the data set afterwards.
        dataSet.isDrawVerticalHighlightIndicator = false
        super.drawHighlightLines(c, x, y, set)
        drawVerticalLine(dataSet, c, x, y)
    }

    //自定义画MarkView竖直线
    private fun drawVerticalLine(dataSet: CandleDataSet, c: Canvas?, x: Float, y: Float) {

        val e = dataSet.getEntryForXValue(x, y)
        val trans = mChart.getTransformer(dataSet.axisDependency)

        val phaseY = mAnimator.phaseY

        val barSpace = dataSet.barSpace
        val xPos = e.x
        val open = e.open
        val close = e.close

        val bodySpace = barSpace

        // With xPos 10 and barSpace 0.1, the body runs from 9.6 to 10.4 in value space, the same
        // inset the library uses for candle bodies.
        mBodyBuffers[0] = xPos - 0.5f + bodySpace
        mBodyBuffers[1] = close * phaseY
        mBodyBuffers[2] = xPos + 0.5f - bodySpace
        mBodyBuffers[3] = open * phaseY

        trans.pointValuesToPixel(mBodyBuffers)

        // Two pixels are added to the body width, and the band is centred on x. For example, a
        // body spanning 100 to 116 px gives width 18 and a band from x-9 to x+9, running from the
        // content top to the content bottom.
        val width: Float = mBodyBuffers[2] - mBodyBuffers[0] + 2
        c?.drawRect(x - width / 2f, mViewPortHandler.contentTop(), x + width / 2f, mViewPortHandler.contentBottom(), verticalHighlightLinePaint)

    }

    private val verticalHighlightLinePaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(chart.context, R.color.candle_vertical_highlight_line_color)
        }
    }

    /**
     * Always returning true bypasses the base class's check, so values are considered at any zoom
     * level.
     */
    override fun isDrawingValuesAllowed(chart: ChartInterface?): Boolean {
        return true
    }

    override fun drawValues(c: Canvas) {
        // if values are drawn
        if (isDrawingValuesAllowed(mChart)) {
            val dataSets = mChart.candleData.dataSets

            for (j in dataSets.indices) {
                val dataSet = dataSets[j]

                if (!shouldDrawValues(dataSet)) {
                    continue
                }

                applyValueTextStyle(dataSet)

                // get the transformer object to transform the coordinates
                // respective to the different axis-dependencies
                val trans = mChart.getTransformer(dataSet.axisDependency)


                mXBounds.set(mChart, dataSet)

                // positions holds one x,y pixel pair per entry, starting at mXBounds.min.
                val positions = trans.generateTransformedValuesCandle(dataSet, mAnimator.phaseX, mAnimator.phaseY, mXBounds.min, mXBounds.max)

                val yOffset = Utils.convertDpToPixel(5f)

                val iconsOffset = MPPointF.getInstance(dataSet.iconsOffset)
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)


                var i = 0
                while (i < positions.size) {
                    val x = positions[i]
                    val y = positions[i + 1]

                    // make sure the lines don't do shitty things outside
                    // bounds
                    if (!mViewPortHandler.isInBoundsRight(x))
                        // Positions rise with x, so once one is past the right edge, all later
                        // ones are too.
                        break

                    if (!mViewPortHandler.isInBoundsLeft(x) ||    !mViewPortHandler.isInBoundsY(y)) {
                        i += 2
                        continue
                    }

                    // Each entry uses two slots, so i 6 is the fourth pair and maps to entry
                    // mXBounds.min + 3.
                    val entry = dataSet.getEntryForIndex(i / 2 + mXBounds.min)
                    if (dataSet.isDrawValuesEnabled) {
                        // The label text is the entry's high price, placed 5dp above the
                        // transformed point.
                        drawValue(c,
                                dataSet.valueFormatter, entry.high, entry, j, x,
                                y - yOffset, dataSet.getValueTextColor(i / 2))
                    }

                    if (entry.icon != null && dataSet.isDrawIconsEnabled) {
                        // By default the icon sits above the point. For an up signal it moves to
                        // the pixel of the candle's low plus the offset, so it appears below the
                        // candle.
                        var yOffsetIcon = y - iconsOffset.y

                        val indexSignal: IndexSignal? = entry.indexSignal
                        if(indexSignal != null && indexSignal.isUp()){
                            val low = entry.low * mAnimator.phaseY

                            val pix = mChart.getTransformer(dataSet.axisDependency).getPixelForValues(entry.x, low)
                            yOffsetIcon = pix.y.toFloat() + iconsOffset.y
                        }

                        val icon = entry.icon

                        Utils.drawImage(
                                c,
                                icon,
                                (x + iconsOffset.x).toInt(),
                                yOffsetIcon.toInt(),
                                icon.intrinsicWidth,
                                icon.intrinsicHeight)

                    }
                    i += 2
                }

                // The pooled point from getInstance is handed back once per data set.
                MPPointF.recycleInstance(iconsOffset)
            }
        }
    }
}
