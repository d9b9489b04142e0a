/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.LineScatterCandleRadarDataSet): base of line and candle sets, with the highlight cross-hair settings. */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Unlike MPAndroidChart, this stub has no setHighlightLineWidth, setDrawHighlightIndicators or
 * disableDashedHighlightLine, so the line width stays 0.5 dp and a dash, once set, stays.
 */
public abstract class LineScatterCandleRadarDataSet<T extends Entry> extends DataSet<T>
        implements ILineScatterCandleRadarDataSet<T> {

    private float mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    private DashPathEffect mHighlightDashPathEffect;
    private boolean mDrawVerticalHighlight = true;
    private boolean mDrawHorizontalHighlight = true;

    public LineScatterCandleRadarDataSet(List<T> values, String label) {
        super(values, label);
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    @Override
    public DashPathEffect getDashPathEffectHighlight() {
        return mHighlightDashPathEffect;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlight = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlight = enabled;
    }

    @Override
    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlight;
    }

    /** Same as isVerticalHighlightIndicatorEnabled; gives Kotlin the isDrawVerticalHighlightIndicator property. */
    public boolean isDrawVerticalHighlightIndicator() {
        return mDrawVerticalHighlight;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlight;
    }
}
