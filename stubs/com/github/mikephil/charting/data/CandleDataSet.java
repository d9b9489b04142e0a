/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.CandleDataSet): a candle series with its rising, falling and neutral styles. */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class CandleDataSet extends LineScatterCandleRadarDataSet<CandleEntry> {

    /** Marks a colour that was not set: the set's own colour is used instead. */
    private static final int UNSET = 0x00112233;

    private float mShadowWidth = Utils.convertDpToPixel(1f);
    private float mBarSpace = 0.1f;
    private boolean mShadowColorSameAsCandle = false;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    private int mNeutralColor = UNSET;
    private int mIncreasingColor = UNSET;
    private int mDecreasingColor = UNSET;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    @Override
    protected void calcMinMaxY(CandleEntry e) {
        mYMin = Math.min(mYMin, e.getLow());
        mYMax = Math.max(mYMax, e.getHigh());
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    /** Space (in x units) left free on each side of a candle body. */
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setShadowColorSameAsCandle(boolean same) {
        mShadowColorSameAsCandle = same;
    }

    public Paint.Style getIncreasingPaintStyle() {
        return mIncreasingPaintStyle;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public Paint.Style getDecreasingPaintStyle() {
        return mDecreasingPaintStyle;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    public int getNeutralColor() {
        return mNeutralColor;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public int getIncreasingColor() {
        return mIncreasingColor;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public int getDecreasingColor() {
        return mDecreasingColor;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    /** Colour of the candle at index: rising when close > open, falling when close < open, else neutral. */
    public int getCandleColor(int index, CandleEntry e) {
        int color;
        if (e.getClose() > e.getOpen()) {
            color = mIncreasingColor;
        } else if (e.getClose() < e.getOpen()) {
            color = mDecreasingColor;
        } else {
            color = mNeutralColor;
        }
        return color == UNSET ? getColor(index) : color;
    }

    /** Colour of the shadow (high-low line) of the candle at index: the candle's own, or the set's colour. */
    public int getShadowColorFor(int index, CandleEntry e) {
        return mShadowColorSameAsCandle ? getCandleColor(index, e) : getColor(index);
    }
}
