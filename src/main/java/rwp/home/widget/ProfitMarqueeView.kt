/*
 * Shows one marquee entry (avatar, username, action label and amount) with a fade cycle. The
 * layout fades in over 2 s, stays fully visible for 2 s, then fades out over 2 s and is hidden.
 * animShow fills the child views and starts the fade-in. The fade-in's end listener schedules the
 * private animGone, and animGone's own end listener calls gone() to finish the cycle.
 */
package rwp.home.widget

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.isShowing
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.widget.BaseAnimationListener
import ai.rrr.rwp.socket.model.Marquee
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.view_profit_marquee.view.*
import rwp.home.R

class ProfitMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_profit_marquee, this)
    }

    fun animShow(marquee: Marquee) {
        // An entry that arrives while the view is still shown from an earlier cycle is dropped
        // here, not queued, so at most one entry is on screen at a time.
        if (isShowing()) {
            return
        }

        Glide.with(this).load(marquee.headImg)
                .apply(RequestOptions().placeholder(R.drawable.default_head))
                .into(iv_pm_avatar)
        tv_pm_nickname.text = marquee.username
        // A type other than 0, 1 or 2 updates only the avatar and nickname, so tv_action, tv_pm_pl
        // and the background keep whatever the previous entry set; type 0 also leaves the previous
        // background in place.
        when (marquee.type) {
            0 -> {
                tv_action.text = resources.getString(R.string.profit)
                tv_pm_pl.text = marquee.pl.toString()
            }

            1 -> {//买空
                tv_action.text = resources.getString(R.string.buy_short)
                // toInt() discards any fractional part before display, so the amount is shown as a
                // whole number.
                tv_pm_pl.text = marquee.openamount.toInt().toString()
                buyui_layout.setBackgroundResource(R.drawable.shape_bg_buyshort_ui)
            }

            2 -> {//买多
                tv_action.text = resources.getString(R.string.buy_long)
                tv_pm_pl.text = marquee.openamount.toInt().toString()
                buyui_layout.setBackgroundResource(R.drawable.shape_bg_buylong_ui)
            }
        }
        val aa = AlphaAnimation(0f, 1f).apply {
            duration = 2000
            setAnimationListener(object : BaseAnimationListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    // This 2000 ms hold between fade-in and fade-out makes the whole cycle about 6
                    // s. isShowing stays true during it, so new entries keep being rejected until
                    // gone() runs.
                    postDelayed({
                        animGone()
                    }, 2000)
                }
            })
        }
        show()
        startAnimation(aa)
    }

    private fun animGone() {
        val aa = AlphaAnimation(1f, 0f).apply {
            duration = 2000
            setAnimationListener(object : BaseAnimationListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    gone()
                }
            })
        }
        startAnimation(aa)
    }
}
