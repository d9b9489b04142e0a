/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.CandleEntry): high, low, open and close of one candle; y is the middle of high and low. */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float high;
    private float low;
    private float open;
    private float close;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.high = shadowH;
        this.low = shadowL;
        this.open = open;
        this.close = close;
    }

    /**
     * y is recomputed from high and low on each call, so setHigh and setLow move it here;
     * MPAndroidChart instead returns the y stored by the constructor.
     */
    @Override
    public float getY() {
        return (high + low) / 2f;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }
}
