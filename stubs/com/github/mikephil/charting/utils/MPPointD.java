/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.utils.MPPointD): a double point, as the transformer returns it. */
package com.github.mikephil.charting.utils;

public class MPPointD {

    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "MPPointD(" + x + ", " + y + ")";
    }
}
