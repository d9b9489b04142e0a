/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.renderer.CandleStickChartRenderer): draws candles (shadow line and body), their high values, icons and highlight lines. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class CandleStickChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected CandleDataProvider mChart;

    private final float[] mShadowBuffers = new float[4];
    private final float[] mBodyBuffers = new float[4];

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) {
            return;
        }
        for (CandleDataSet set : candleData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, CandleDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        float barSpace = dataSet.getBarSpace();
        mXBounds.set(mChart, dataSet);
        mRenderPaint.setStrokeWidth(dataSet.getShadowWidth());
        mRenderPaint.setPathEffect(null);

        // The library also supports setShowCandleBar(false), which draws a range line with open
        // and close ticks in place of a body; this stub always draws bodies.
        for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {
            CandleEntry e = dataSet.getEntryForIndex(j);
            if (e == null) {
                continue;
            }
            float x = e.getX();
            float open = e.getOpen() * phaseY;
            float close = e.getClose() * phaseY;

            // The shadow is one line from high to low through the body, where the library draws
            // two segments, from the high to the body's top and from the low to the body's bottom,
            // so it never shows inside a hollow body.
            mShadowBuffers[0] = x;
            mShadowBuffers[1] = e.getHigh() * phaseY;
            mShadowBuffers[2] = x;
            mShadowBuffers[3] = e.getLow() * phaseY;
            trans.pointValuesToPixel(mShadowBuffers);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(dataSet.getShadowColorFor(j, e));
            c.drawLine(mShadowBuffers[0], mShadowBuffers[1], mShadowBuffers[2], mShadowBuffers[3], mRenderPaint);

            mBodyBuffers[0] = x - 0.5f + barSpace;
            mBodyBuffers[1] = close;
            mBodyBuffers[2] = x + 0.5f - barSpace;
            mBodyBuffers[3] = open;
            trans.pointValuesToPixel(mBodyBuffers);
            mRenderPaint.setColor(dataSet.getCandleColor(j, e));
            float top = Math.min(mBodyBuffers[1], mBodyBuffers[3]);
            float bottom = Math.max(mBodyBuffers[1], mBodyBuffers[3]);
            if (e.getOpen() == e.getClose()) {
                c.drawLine(mBodyBuffers[0], top, mBodyBuffers[2], top, mRenderPaint);
            } else {
                mRenderPaint.setStyle(e.getClose() > e.getOpen()
                        ? dataSet.getIncreasingPaintStyle() : dataSet.getDecreasingPaintStyle());
                c.drawRect(mBodyBuffers[0], top, mBodyBuffers[2], bottom, mRenderPaint);
            }
        }
    }

    /** Draws the high value above each visible candle, and its icon. */
    @Override
    public void drawValues(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null || !isDrawingValuesAllowed(mChart)) {
            return;
        }
        List<CandleDataSet> dataSets = candleData.getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            CandleDataSet set = dataSets.get(i);
            if (!shouldDrawValues(set) || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            float[] positions = trans.generateTransformedValuesCandle(set, mAnimator.getPhaseX(), mAnimator.getPhaseY(),
                    mXBounds.min, mXBounds.max);
            float yOffset = Utils.convertDpToPixel(5f);
            MPPointF iconsOffset = set.getIconsOffset();
            for (int j = 0; j < positions.length; j += 2) {
                float x = positions[j];
                float y = positions[j + 1];
                if (!mViewPortHandler.isInBoundsRight(x)) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                CandleEntry entry = set.getEntryForIndex(j / 2 + mXBounds.min);
                if (set.isDrawValuesEnabled()) {
                    drawValue(c, set.getValueFormatter(), entry.getHigh(), entry, i, x, y - yOffset,
                            set.getValueTextColor(j / 2));
                }
                Drawable icon = entry.getIcon();
                if (icon != null && set.isDrawIconsEnabled()) {
                    Utils.drawImage(c, icon,
                            (int) (x + Utils.convertDpToPixel(iconsOffset.x)),
                            (int) (y + Utils.convertDpToPixel(iconsOffset.y)),
                            icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /** Highlight lines through the middle of the candle's high-low range. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null || indices == null) {
            return;
        }
        for (Highlight high : indices) {
            CandleDataSet set = candleData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            CandleEntry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            float y = (e.getLow() + e.getHigh()) / 2f * mAnimator.getPhaseY();
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), y);
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }
}
