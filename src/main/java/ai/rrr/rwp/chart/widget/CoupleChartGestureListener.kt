package ai.rrr.rwp.chart.widget

import android.graphics.Matrix
import android.view.MotionEvent

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

/**
 * Couples two charts: whenever srcChart is dragged or scaled, dstChart gets the same horizontal
 * scale and translation, so both show the same x range.
 */
class CoupleChartGestureListener(private val srcChart: BarLineChartBase<*>,
                                 private val dstChart: BarLineChartBase<*>) : OnChartGestureListener {

    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
    }

    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
    }

    override fun onChartLongPressed(me: MotionEvent?) {
    }

    override fun onChartDoubleTapped(me: MotionEvent?) {
    }

    override fun onChartSingleTapped(me: MotionEvent?) {
    }

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
    }

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
        syncCharts()
    }

    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
        syncCharts()
    }

    /**
     * Copies srcChart's x scale and x translation onto dstChart; the y values of dstChart are
     * kept.
     */
    fun syncCharts() {
        val srcValues = FloatArray(9)
        srcChart.viewPortHandler.matrixTouch.getValues(srcValues)
        val dstMatrix = dstChart.viewPortHandler.matrixTouch
        val dstValues = FloatArray(9)
        dstMatrix.getValues(dstValues)
        dstValues[Matrix.MSCALE_X] = srcValues[Matrix.MSCALE_X]
        dstValues[Matrix.MTRANS_X] = srcValues[Matrix.MTRANS_X]
        dstMatrix.setValues(dstValues)
        dstChart.viewPortHandler.refresh(dstMatrix, dstChart, true)
    }
}
