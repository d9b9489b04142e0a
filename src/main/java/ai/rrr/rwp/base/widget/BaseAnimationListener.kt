/*
 * Implements every Animation.AnimationListener callback as a no-op, so subclasses override only
 * what they need.
 */
package ai.rrr.rwp.base.widget

import android.view.animation.Animation

open class BaseAnimationListener: Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}

}
