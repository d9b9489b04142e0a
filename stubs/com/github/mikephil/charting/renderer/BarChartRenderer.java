/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.renderer.BarChartRenderer): draws bars (up from 0 or down to negative values), their values and highlighted bars. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected BarDataProvider mChart;
    /** The pixel rectangle of the bar being drawn. */
    protected RectF mBarRect = new RectF();

    private final float[] mRectBuffer = new float[4];

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        for (int i = 0; i < barData.getDataSetCount(); i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set, i);
            }
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float barWidth = mChart.getBarData().getBarWidth();
        mXBounds.set(mChart, dataSet);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setPathEffect(null);
        // Only plain single-value bars are drawn: unlike the library, this stub draws no bar
        // shadows, no bar borders and no stacked segments.
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            if (e == null) {
                continue;
            }
            barRect(trans, e, barWidth);
            if (!mViewPortHandler.isInBoundsLeft(mBarRect.right)) {
                continue;
            }
            if (!mViewPortHandler.isInBoundsRight(mBarRect.left)) {
                break;
            }
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawRect(mBarRect, mRenderPaint);
        }
    }

    /** Puts the pixel rectangle of bar e (from 0 to its value) into mBarRect. */
    protected void barRect(Transformer trans, BarEntry e, float barWidth) {
        float y = e.getY() * mAnimator.getPhaseY();
        mRectBuffer[0] = e.getX() - barWidth / 2f;
        mRectBuffer[1] = Math.max(y, 0f);
        mRectBuffer[2] = e.getX() + barWidth / 2f;
        mRectBuffer[3] = Math.min(y, 0f);
        trans.pointValuesToPixel(mRectBuffer);
        mBarRect.set(mRectBuffer[0], mRectBuffer[1], mRectBuffer[2], mRectBuffer[3]);
        mBarRect.sort();
    }

    /** Draws each visible value above its bar (below for negative values). */
    @Override
    public void drawValues(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null || !isDrawingValuesAllowed(mChart)) {
            return;
        }
        List<IBarDataSet> dataSets = barData.getDataSets();
        float offset = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < dataSets.size(); i++) {
            IBarDataSet set = dataSets.get(i);
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
            float textHeight = Utils.calcTextHeight(mValuePaint, "8");
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (e == null) {
                    continue;
                }
                barRect(trans, e, barData.getBarWidth());
                float x = mBarRect.centerX();
                if (!mViewPortHandler.isInBoundsRight(x)) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(x)) {
                    continue;
                }
                // Values always go above positive bars and below negative ones here; the library
                // also honours setDrawValueAboveBar(false), which moves them inside the bar, and
                // flips the offsets for an inverted axis.
                float y = e.getY() >= 0 ? mBarRect.top - offset : mBarRect.bottom + offset + textHeight;
                drawValue(c, set.getValueFormatter(), e.getY(), e, i, x, y, set.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /** Covers each highlighted bar with the set's highlight colour and alpha. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        if (barData == null || indices == null) {
            return;
        }
        for (Highlight high : indices) {
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            barRect(mChart.getTransformer(set.getAxisDependency()), e, barData.getBarWidth());
            mHighlightPaint.setStyle(Paint.Style.FILL);
            mHighlightPaint.setPathEffect(null);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(mBarRect, mHighlightPaint);
            high.setDraw(mBarRect.centerX(), mBarRect.top);
        }
    }
}
