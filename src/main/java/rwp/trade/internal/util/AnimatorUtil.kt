package rwp.trade.internal.util

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Small helpers for the buy screen: a horizontal shake that draws the eye to a view (the recharge
 * button when the balance is too low), and two-decimal rounding of amounts.
 */
object AnimatorUtil {

    /**
     * Shakes the view left and right on its translationX property for 500ms, 8dp each way
     * (converted with the context's density, or taken as pixels when there is no context), and
     * leaves it where it started.
     */
    fun startShakeByProperty(view: View, context: Context?) {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        val delta = 8 * density
        val holder = PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -delta),
                Keyframe.ofFloat(0.3f, delta),
                Keyframe.ofFloat(0.5f, -delta),
                Keyframe.ofFloat(0.7f, delta),
                Keyframe.ofFloat(0.9f, -delta),
                Keyframe.ofFloat(1f, 0f)
        )
        ObjectAnimator.ofPropertyValuesHolder(view, holder).setDuration(500).start()
    }

    /**
     * Rounds to two decimals, half up: 1.235 gives 1.24, -1.235 gives -1.24.
     */
    fun formatDouble2(value: Float): Float =
            BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toFloat()
}
