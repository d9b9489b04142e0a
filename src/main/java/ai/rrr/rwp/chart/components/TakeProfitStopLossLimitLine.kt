/*
 * Makes a take-profit or stop-loss limit line whose value comes from the mutable openlimit, with
 * dp-based spacing and preformatted label strings.
 */
package ai.rrr.rwp.chart.components

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.utils.Utils

class TakeProfitStopLossLimitLine : LimitLine(0f) {

    var openlimit: Float = 0f
    val padding: Float by lazy { Utils.convertDpToPixel(3f) }
    val textSpace: Float by lazy { Utils.convertDpToPixel(1f) }
    val bgRectRadius = Utils.convertDpToPixel(2f)
    override fun getLimit(): Float {
        return openlimit
    }

    var formatPrice = ""
    var orientationLabel = ""
    var expectValueLabel = ""
    var formatExpectValue = ""

    init {
        // This goes through super because the override below discards every call, which fixes the
        // text size at 10.
        super.setTextSize(10f)
    }

    override fun setTextSize(textSize: Float) {
        // DO NOTHING
    }

}
