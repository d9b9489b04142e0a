/*
 * Turns touch events on a bar/line chart into drag, zoom, fling-deceleration and highlight
 * gestures, and adds a two-finger mode, CEYICE, that highlights the entries under both fingers.
 * The mode stored in mTouchMode carries state between events: ACTION_DOWN saves the start point, a
 * second pointer picks a zoom mode or CEYICE, ACTION_MOVE acts by the current mode, and ACTION_UP
 * or cancel resets it to NONE. A VelocityTracker collects every event so that ACTION_UP can start
 * a fling. Events that get past the enable check end by refreshing the viewport matrix.
 */
package ai.rrr.rwp.chart.listener

import ai.rrr.rwp.base.utils.isTongCustomApp

import android.graphics.Matrix
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.AnimationUtils

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.utils.Utils

class CeyiceChartTouchListener(
    chart: BarLineChartBase<*>,
    touchMatrix: Matrix,
    dragTriggerDistance: Float
) : CustomBarLineChartTouchListener(chart, touchMatrix, dragTriggerDistance) {

    companion object {
        /**
         * Mode value for the two-finger highlight gesture, kept apart from the parent's mode
         * constants so that ACTION_MOVE and ACTION_POINTER_UP can tell it from a zoom.
         */
        const val CEYICE = 7
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The tracker is nulled on cancel and after ACTION_UP, so it is obtained again here for
        // the next gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker.addMovement(event)
        // Cancel releases the tracker, resets the mode, gives scrolling back to the parent and
        // ends the action; the tracker is created again on the next event.
        if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle()
                mVelocityTracker = null
            }
            mTouchMode = NONE
            mChart.enableScroll()
            endAction(event)
        }
        // Taps and long presses go to the gesture detector only while no drag or zoom is running.
        if (mTouchMode == NONE) {
            mGestureDetector.onTouchEvent(event)
        }
        // When drag and both scale axes are disabled, the event is consumed after the gesture
        // detector has seen it, and no drag, zoom or matrix refresh takes place.
        if (!mChart.isDragEnabled && (!mChart.isScaleXEnabled && !mChart.isScaleYEnabled)) return true
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                startAction(event);
                stopDeceleration();
                saveTouchStart(event)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pCount = event.pointerCount
                if (pCount >= 2) {
                    // Two fingers take the gesture from the parent, so an enclosing scroll view
                    // cannot take over the pinch.
                    mChart.disableScroll()
                    val context = chart.context
                    if (context.isTongCustomApp()) {
                        saveTouchStart(event);
                        mSavedXDist = getXDist(event)
                        mSavedYDist = getYDist(event)
                        mSavedDist = spacing(event)

                        // Fingers closer than 10 px start no zoom. For example, with both scale
                        // axes on and pinch zoom off, fingers 30 px apart in x and 5 px apart in y
                        // give X_ZOOM.
                        if (mSavedDist > 10f) {
                            if (mChart.isPinchZoomEnabled) {
                                mTouchMode = PINCH_ZOOM;
                            } else {
                                // When exactly one scale axis is enabled, that axis wins.
                                // Otherwise the larger finger spread picks the axis.
                                if (mChart.isScaleXEnabled != mChart.isScaleYEnabled) mTouchMode =
                                    if (mChart.isScaleXEnabled) X_ZOOM else Y_ZOOM else {
                                    mTouchMode = if (mSavedXDist > mSavedYDist) X_ZOOM else Y_ZOOM
                                }
                            }
                        }

                        // determine the touch-pointer center
                        midPoint(mTouchPointCenter, event);
                    } else {
                        // In this branch the second finger starts the two-point highlight instead
                        // of a zoom, and ACTION_MOVE then updates both highlights.
                        mTouchMode = CEYICE
                        Log.d("CeyiceTouchListener", "记录开始测一测，记录两个点的x值")
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if(mTouchMode == CEYICE) {
                    // Lifting a finger ends CEYICE at once and clears the highlights drawn for it.
                    chart.highlightValue(null, true)
                    mTouchMode = NONE
                    endAction(event)
                } else {
                    // Any other pointer-up drops that pointer from the tracker and enters
                    // POST_ZOOM, so the remaining finger neither drags nor zooms until ACTION_UP.
                    Utils.velocityTrackerPointerUpCleanUpIfNecessary(event, mVelocityTracker)
                    mTouchMode = POST_ZOOM
                }
            }
            MotionEvent.ACTION_UP -> {
                val velocityTracker = mVelocityTracker
                val pointerId = event.getPointerId(0)
                // Velocity is computed in pixels per second and capped at the maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000, Utils.getMaximumFlingVelocity().toFloat())
                val velocityY = velocityTracker.getYVelocity(pointerId)
                val velocityX = velocityTracker.getXVelocity(pointerId)

                if (Math.abs(velocityX) > Utils.getMinimumFlingVelocity() || Math.abs(velocityY) > Utils.getMinimumFlingVelocity()) {
                    // A fast release starts deceleration only after a drag. It records the time,
                    // position and velocity, and the posted redraw then animates the fling.
                    if (mTouchMode == DRAG && mChart.isDragDecelerationEnabled) {

                        stopDeceleration()
                        mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis()
                        mDecelerationCurrentPoint.x = event.x
                        mDecelerationCurrentPoint.y = event.y
                        mDecelerationVelocity.x = velocityX
                        mDecelerationVelocity.y = velocityY

                        Utils.postInvalidateOnAnimation(mChart)
                    }
                }

                // Only modes that changed the scale need new offsets, because axis label widths
                // can change with zoom.
                if (mTouchMode == X_ZOOM ||
                    mTouchMode == Y_ZOOM ||
                    mTouchMode == PINCH_ZOOM ||
                    mTouchMode == POST_ZOOM) {

                    // after zooming, recalculate offsets and redraw
                    mChart.calculateOffsets()
                    mChart.postInvalidate()
                }

                mTouchMode = NONE
                mChart.enableScroll()

                // The tracker is freed here and obtained again on the next ACTION_DOWN.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle()
                    mVelocityTracker = null
                }
                endAction(event)
            }
            MotionEvent.ACTION_MOVE -> {
                if(mTouchMode == CEYICE) {
                    if (event.pointerCount >= 2) {
                        val x1 = event.getX(0)
                        val x2 = event.getX(1)

                        // Both lookups use a fixed y of 10 px, so each finger selects only by its
                        // x position. The highlights are replaced only when both lookups find an
                        // entry.
                        val hl1 = mChart.getHighlightByTouchPoint(x1, 10f)

                        val hl2 = mChart.getHighlightByTouchPoint(x2, 10f)
                        if(hl1 != null && hl2 != null) {
                            mChart.highlightValues(arrayOf(hl1, hl2))
                            Log.d("CeyiceTouchListener", "更改两点的x值，重新绘制 ${hl1.y} ${hl2.y}")
                        }
                    }
                } else if (mTouchMode == DRAG) {
                    mChart.disableScroll()
                    // A disabled axis contributes 0, so the drag is confined to the enabled axis.
                    val x = if (mChart.isDragXEnabled) event.x - mTouchStartPoint.x else 0F
                    val y = if (mChart.isDragYEnabled) event.y - mTouchStartPoint.y else 0F
                    performDrag(event, x, y)
                } else if (mTouchMode == X_ZOOM || mTouchMode == Y_ZOOM || mTouchMode == PINCH_ZOOM) {
                    mChart.disableScroll()
                    if (mChart.isScaleXEnabled || mChart.isScaleYEnabled) performZoom(event)
                } else if (mTouchMode == NONE
                    && Math.abs(
                        ChartTouchListener.distance(
                            event.x, mTouchStartPoint.x,
                            event.y, mTouchStartPoint.y
                        )
                    ) > mDragTriggerDist
                ) {
                    if (mChart.isDragEnabled) {
                        // Panning only makes sense when zoomed in or offset. On a fully zoomed-out
                        // chart with no drag offset, the drag moves the highlight instead.
                        val shouldPan = !mChart.isFullyZoomedOut || !mChart.hasNoDragOffset()
                        if (shouldPan) {
                            val distanceX = Math.abs(event.x - mTouchStartPoint.x)
                            val distanceY = Math.abs(event.y - mTouchStartPoint.y)
                            // Disable dragging in a direction that's disallowed
                            if (mChart.isDragXEnabled || distanceY >= distanceX) {
                                if (mChart.isDragYEnabled || distanceY <= distanceX) {
                                    mLastGesture = ChartTouchListener.ChartGesture.DRAG
                                    mTouchMode = DRAG
                                }
                            }
                        } else {
                            if (mChart.isHighlightPerDragEnabled) {
                                mLastGesture = ChartTouchListener.ChartGesture.DRAG
                                if (mChart.isHighlightPerDragEnabled) performHighlightDrag(event)
                            }
                        }
                    }
                }
            }
        }
        // perform the transformation, update the chart
        mMatrix = mChart.viewPortHandler.refresh(mMatrix, mChart, true)
        // Every event is reported as handled, so the chart view keeps getting the rest of the
        // gesture.
        return true // indicate event was handled
    }

    /**
     * Clears every highlight, including the CEYICE pair, before the parent's end-of-gesture
     * handling runs.
     */
    override fun endAction(me: MotionEvent?) {
        chart.highlightValues(null)
        super.endAction(me)
    }
}
