/*
 * Gives each Animator.AnimatorListener callback an empty body, so an open subclass can override
 * just the events it handles, such as end or cancel.
 */
package ai.rrr.rwp.base.widget

import android.animation.Animator

open class BaseAnimatorListener: Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }

}
