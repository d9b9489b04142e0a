/*
 * A bottom navigation bar that inflates a radio-group layout into itself and plays a frame
 * animation on the top icon of whichever button becomes selected. It keeps the last selected id
 * itself, starting at footer_trading. The listener installed through setOnCheckedChangeListener
 * can therefore report both the previous and the new id before that field is updated and the
 * animation started. Every method looks views up by id on each call, so they rely on the inflate
 * done in init.
 */
package ai.rrr.rwp.ui.widget

import ai.rrr.rwp.R
import ai.rrr.rwp.base.ktx.view.showElseGone

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.StateListDrawable
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

//P.S. 目前只更改图片切换动画 修改文本颜色时未处理
class BottomBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Updated only inside the group listener, so a selection made through check() before a
     * listener is set leaves it unchanged.
     */
    private var lastCheckedId = R.id.footer_trading

    init {
        View.inflate(context, R.layout.view_bottom_bar, this)
        startSelectedAnim(lastCheckedId)
    }

    fun setOnCheckedChangeListener(listener: (group: RadioGroup, checkedId: Int, newCheckedId: Int) -> Unit) {
        val rgBottom = findViewById<RadioGroup>(R.id.rg_bottom)
        rgBottom.setOnCheckedChangeListener { group, checkedId ->
            listener(group, lastCheckedId, checkedId)
            if (lastCheckedId != checkedId) {
                lastCheckedId = checkedId
                startSelectedAnim(checkedId)
            }
        }
    }

    private fun startSelectedAnim(@IdRes checkedId: Int) {
        val rgBottom = findViewById<RadioGroup>(R.id.rg_bottom)
        val checkedRadioButton = rgBottom.findViewById<RadioButton>(checkedId)
        // Deferred with post so it runs after the current check change has been handled. Compound
        // drawables come as left, top, right, bottom, so index 1 is the top icon.
        checkedRadioButton.post {
            // The top drawable's current state may be an animation that should play on selection
            val compoundDrawables = checkedRadioButton.compoundDrawables
            if (compoundDrawables.size > 1) {
                (compoundDrawables[1] as? StateListDrawable)?.current?.let {
                    (it as? AnimationDrawable)?.let {
                        checkedRadioButton.clearAnimation()
                        it.start()
                    }
                }
            }
        }
    }

    fun check(@IdRes id: Int) {
        findViewById<RadioGroup>(R.id.rg_bottom).check(id)
    }

    fun setMsgCount(count: Int) {
        val imageDrawable = if (count <= 0) {
            ContextCompat.getDrawable(context, R.drawable.bottom_bar_profile)
        } else {
            ContextCompat.getDrawable(context, R.drawable.bottom_bar_profile_unread)
        }
        (findViewById<RadioButton>(R.id.footer_profile)).setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null)
    }

    fun setChecked(@IdRes id: Int, checked: Boolean) {
        (findViewById<RadioButton>(id)).isChecked = checked
    }

    @IdRes
    fun checkedId(): Int = findViewById<RadioGroup>(R.id.rg_bottom).checkedRadioButtonId

    fun setVisiable(@IdRes id: Int, visiable: Boolean) {
        findViewById<RadioButton>(id).showElseGone { visiable }
    }

}
