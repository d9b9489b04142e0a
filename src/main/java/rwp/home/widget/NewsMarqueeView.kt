/*
 * Shows a single news line as a banner that fades in and out. animShow always updates the text and
 * the stored news that the click handler reads. It fades the banner in only when the view is
 * hidden and the text differs from the last one saved in Hawk under LAST_NEWS_MARQUEE_CONTENT, so
 * a repeated announcement is not shown again. The close button fades the banner out, and tapping
 * the banner opens the news URL through the filter route.
 */
package rwp.home.widget

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.isShowing
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.widget.BaseAnimationListener
import ai.rrr.rwp.socket.model.News
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.hawk.Hawk
import kotlin.jvm.JvmOverloads
import kotlinx.android.synthetic.main.view_news_marquee.view.*
import rwp.home.R

class NewsMarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var news: News? = null

    init {
        View.inflate(context, R.layout.view_news_marquee, this)

        ib_close.setOnClickListener {
            animGone()
        }

        isClickable = true
        setOnClickListener {
            val url = news?.url

            // TextUtils.isEmpty also covers null, so a missing URL makes the tap do nothing.
            if (!TextUtils.isEmpty(url)) {
                ARouter.getInstance()
                    .build("/rwp/filter")
                    .withParcelable("scheme_uri", Uri.parse(url))
                    .navigation()
            }
        }
    }

    fun animShow(news: News) {
        this.news = news
        tv_content.text = news.news

        if (!isShowing() && news.news != Hawk.get<String>(LAST_NEWS_MARQUEE_CONTENT)) {
            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.duration = 2000

            show()
            startAnimation(alphaAnimation)

            // Saved only when the banner actually fades in.
            Hawk.put(LAST_NEWS_MARQUEE_CONTENT, news.news)
        }
    }

    private fun animGone() {
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.duration = 500
        alphaAnimation.setAnimationListener(object : BaseAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                // Hidden only when the fade ends, so the banner stays laid out while it fades.
                this@NewsMarqueeView.gone()
            }
        })
        startAnimation(alphaAnimation)
    }

}
