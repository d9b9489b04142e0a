/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.utils.MPPointF): a float point with a small reuse pool. */
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class MPPointF {

    private static final ArrayDeque<MPPointF> POOL = new ArrayDeque<>();

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static synchronized MPPointF getInstance(float x, float y) {
        MPPointF p = POOL.poll();
        if (p == null) {
            p = new MPPointF();
        }
        p.x = x;
        p.y = y;
        return p;
    }

    public static MPPointF getInstance(MPPointF copy) {
        return getInstance(copy.x, copy.y);
    }

    /**
     * Duplicates and points past 64 are dropped here; the library's pool throws on a duplicate.
     */
    public static synchronized void recycleInstance(MPPointF instance) {
        if (instance != null && POOL.size() < 64 && !POOL.contains(instance)) {
            POOL.push(instance);
        }
    }

    @Override
    public String toString() {
        return "MPPointF(" + x + ", " + y + ")";
    }
}
