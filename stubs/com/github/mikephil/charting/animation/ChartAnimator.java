/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.animation.ChartAnimator): the x and y phases (0..1) renderers scale by, animated on request. */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class ChartAnimator {

    private final ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    /** listener is told on every animation frame (the chart redraws then). */
    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    /** Grows the x phase from 0 to 1 (the data is revealed left to right). */
    public void animateX(int durationMillis) {
        mPhaseX = 0f;
        start(durationMillis, null, true);
    }

    /** Grows the y phase from 0 to 1 with the given easing. */
    public void animateY(int durationMillis, TimeInterpolator easing) {
        mPhaseY = 0f;
        start(durationMillis, easing, false);
    }

    private void start(int durationMillis, TimeInterpolator easing, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(easing);
        }
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            if (x) {
                mPhaseX = value;
            } else {
                mPhaseY = value;
            }
        });
        if (mListener != null) {
            animator.addUpdateListener(mListener);
        }
        animator.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
