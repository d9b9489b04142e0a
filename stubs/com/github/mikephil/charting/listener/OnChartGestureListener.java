/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.listener.OnChartGestureListener): told about the gestures a chart's touch listener performs. */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** scaleX / scaleY: the zoom factor relative to where the gesture started. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** dX / dY: the distance dragged since the gesture started. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
