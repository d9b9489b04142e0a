/*
 * Runs a callback when a fling moves far enough to the right. Every other gesture callback is left
 * empty or returns false.
 */
package ai.rrr.rwp.chart.listener

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

class RightFlingGestureDetector(var threshold: Float = 30F, var listener: () -> Unit = {}): GestureDetector.OnGestureListener {
    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {

        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {

        return false
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Only the horizontal distance between the first down and the final up counts, and
        // velocity is ignored. For example, a 40 px rightward fling with the default threshold of
        // 30 fires the listener.
        val c = e2.x - e1.x
        if (c > threshold) {
            Log.i("RightFling", "向右滑...")
            listener.invoke()
            return true
        }
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {

        return false
    }

    override fun onLongPress(e: MotionEvent?) {

    }

}
