/* Stand-in for AnimatedPieView (com.razerdp.widget.animatedpieview): only the members that the app calls. */
package com.razerdp.widget.animatedpieview.data;

/** One slice: its share of the total, its color and its description. */
public class SimplePieInfo {
    private final double value;
    private final int color;
    private final String desc;

    public SimplePieInfo(double value, int color, String desc) {
        this.value = value;
        this.color = color;
        this.desc = desc;
    }

    /** Kotlin callers pass Int amounts, which are not widened to double by themselves. */
    public SimplePieInfo(int value, int color, String desc) {
        this((double) value, color, desc);
    }

    public double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public String getDesc() {
        return desc;
    }
}
