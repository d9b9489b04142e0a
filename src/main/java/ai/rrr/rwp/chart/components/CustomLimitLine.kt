/*
 * Makes a limit line whose value can change after construction, read from openlimit instead of the
 * constructor argument, and adds label styling for border, fill and padding.
 */
package ai.rrr.rwp.chart.components

import android.graphics.Color

import com.github.mikephil.charting.components.LimitLine

class CustomLimitLine : LimitLine(0f) {
    var openlimit: Float = 0f
    var isBorderEnable = false
    var isFillEnable = false
    var paddingY = 0f
    var borderColor: Int = Color.BLACK
    var fillColor: Int = Color.BLACK
    var paddingX = 10f


    /**
     * The 0f passed to the LimitLine constructor is ignored, because every read of the limit
     * returns openlimit.
     */
    override fun getLimit(): Float {
        return openlimit
    }

    /**
     * Both helpers group the four label positions by side, left or right.
     */
    val isLeftPosition: Boolean get() {
        return labelPosition == LimitLabelPosition.LEFT_TOP ||
                labelPosition == LimitLabelPosition.LEFT_BOTTOM
    }

    val isRightPosition: Boolean get() {
        return labelPosition == LimitLabelPosition.RIGHT_TOP ||
                labelPosition == LimitLabelPosition.RIGHT_BOTTOM
    }
}
