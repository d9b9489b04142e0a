/* Stand-in for AnimatedPieView (com.razerdp.widget.animatedpieview): only the members that the app calls. */
package com.razerdp.widget.animatedpieview;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What an AnimatedPieView draws: the slices in order from startAngle (degrees, clockwise from
 * 3 o'clock), as a ring strokeWidth pixels wide and pieRadius pixels out (0 fits the view), grown
 * over duration milliseconds.
 */
public class AnimatedPieViewConfig {
    private float startAngle = -90f;
    private int strokeWidth = 80;
    private int pieRadius;
    private long duration = 3000;
    private final List<SimplePieInfo> data = new ArrayList<>();

    public AnimatedPieViewConfig startAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public AnimatedPieViewConfig strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public AnimatedPieViewConfig pieRadius(int pieRadius) {
        this.pieRadius = pieRadius;
        return this;
    }

    public AnimatedPieViewConfig duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatedPieViewConfig addData(SimplePieInfo info) {
        data.add(info);
        return this;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getPieRadius() {
        return pieRadius;
    }

    public long getDuration() {
        return duration;
    }

    public List<SimplePieInfo> getData() {
        return data;
    }
}
