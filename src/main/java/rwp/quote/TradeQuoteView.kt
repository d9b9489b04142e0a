/*
 * Shows a live trading quote for the pair "<nowCC>/USDT" and reacts to socket and category
 * changes. Assigning quote runs syncView with the previous and new quote, which writes the
 * formatted prices, colors them against the previous close and, from the second quote on, sweeps a
 * red or green highlight across the view. The view registers itself as a connection listener and a
 * category callback while attached, and removes both on detach. The highlight drawable is also
 * reset by onProfitLossSettingChanged.
 */
package rwp.quote

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.BaseAnimationListener
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.formatHighPx
import ai.rrr.rwp.socket.model.formatHighPxDouble
import ai.rrr.rwp.socket.model.formatLatestPx
import ai.rrr.rwp.socket.model.formatLatestPxDouble
import ai.rrr.rwp.socket.model.formatLowPx
import ai.rrr.rwp.socket.model.formatLowPxDouble
import ai.rrr.rwp.socket.model.upsAndDowns
import ai.rrr.rwp.socket.model.upsAndDownsPercent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

import bizsocket.tcp.ConnectionListener
import bizsocket.tcp.SocketConnection

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.view_trade_quote2.view.*

import rwp.common.R

class TradeQuoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr),
        ConnectionListener {


    /**
     * Assigning null keeps the old values on screen, because syncView returns early.
     */
    var quote: Quote? = null
        set(value) {

            // The old value is captured before it is overwritten. On the first assignment it is
            // null, so that update writes text but plays no animation.
            val lastQuote = field

            field = value

            this.syncView(lastQuote, field)
        }


    var nowCC: String = "BTC"


    /**
     * Posted so the label is written through the view's message queue rather than directly from
     * the caller's context.
     */
    private val currentConfigChangedCallback: () -> Unit = {
        post {
            tv_trade_category.text = "${nowCC}/USDT"
        }
    }


    // Sweeps the quote background across the screen while fading it, then hides it
    private val translateAnimation: AnimationSet by lazy {
        // The width is computed only once, on first use. For example, on a 1080 px wide screen it
        // is about 667.4 px.
        val width = ScreenUtils.getScreenWidth() * 0.618f

        AnimationSet(true).apply {
            this.setAnimationListener(object : BaseAnimationListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    iv_quote_bg?.clearAnimation()
                    iv_quote_bg?.gone()
                }
            })

            // The sweep runs horizontally from -151 dp to a quarter of 151 dp plus width. At 3x
            // density that is -453 px to 113 + 667.4 = 780.4 px, and the quarter uses integer
            // division.
            val translateAnim = TranslateAnimation(-SizeUtils.dp2px(151f).toFloat(), (SizeUtils.dp2px(151f) /4)+width, 0f, 0f).apply {
                this.duration = 500
                this.repeatCount = 0
            }
            addAnimation(translateAnim)

            val alphaAnim = AlphaAnimation(1f, 0.6f)
            translateAnim.duration = 500
            addAnimation(alphaAnim)
        }
    }

    init {
        // The layout must be inflated first, because every synthetic view reference below needs
        // it.
        View.inflate(context, R.layout.view_trade_quote2, this)
        this.onProfitLossSettingChanged()
        tv_trade_category.text = "${nowCC}/USDT"

        iv_question.setOnClickListener {
            // Any exception thrown while building the dialog is swallowed. The analytics event
            // below is sent in either case.
            try {
                var mDialog = ForICEDialog();
                mDialog.setDialog(context,OnClickListener {
                    mDialog.dismiss()
                })
            }catch (e:Exception){}

            umengEvent(context, "hqbz2")
        }

    }


    override fun connected(connection: SocketConnection?) {
        post {
            tv_conn_status.gone()
        }
    }

    override fun connectionClosed() {
    }

    override fun connectionClosedOnError(e: Exception?) {
    }

    override fun reconnectingIn(seconds: Int) {
        post {
        }
    }


    fun onProfitLossSettingChanged() {

        // The drawable is chosen from the profit-color setting. The redraw makes the change
        // visible at once.
        iv_quote_bg.setBackgroundResource(if (ColorService.isProfitRedGreenLoss()) R.drawable.quote_anim_red else R.drawable.quote_anim_green)

        invalidate()
    }


    private fun syncView(lastQuote: Quote?, quote: Quote?) {
        if (quote == null) return


// BTC uses the Double-based formatters, and every other category uses the plain ones.
if(nowCC.equals("BTC")){
    tv_latest_px.text = quote.formatLatestPxDouble()

    tv_high.text = quote.formatHighPxDouble()

    tv_low.text = quote.formatLowPxDouble()

}else{


    tv_latest_px.text = quote.formatLatestPx()

    tv_high.text = quote.formatHighPx()

    tv_low.text = quote.formatLowPx()

}


        tv_price_dsize.text = quote.upsAndDowns

        tv_amplitude.text = quote.upsAndDownsPercent


        tv_trade_category.text = "${nowCC}/USDT"


        // When latestPx equals prevClosePx, neither branch runs. The three texts then keep
        // whatever color they had before.
        if (quote.latestPx > quote.prevClosePx) {

            tv_latest_px.setTextColor(ColorService.getProfitColor())
            tv_price_dsize.setTextColor(ColorService.getProfitColor())
            tv_amplitude.setTextColor(ColorService.getProfitColor())

        } else if (quote.latestPx < quote.prevClosePx) {

            tv_latest_px.setTextColor(ColorService.getLossColor())
            tv_price_dsize.setTextColor(ColorService.getLossColor())
            tv_amplitude.setTextColor(ColorService.getLossColor())

        }

        lastQuote?.let {

            iv_quote_bg.clearAnimation()

            // A price that is equal to or above the previous tick shows the red drawable, and a
            // lower price shows green. The lazy animation hides the view again when it ends.
            if (quote.latestPx >= lastQuote.latestPx) {
                iv_quote_bg.setBackgroundResource(R.drawable.quote_anim_red)
            } else {
                iv_quote_bg.setBackgroundResource(R.drawable.quote_anim_green)
            }

            iv_quote_bg.show()
            iv_quote_bg.startAnimation(translateAnimation)

        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TradeClient.socketConnection.addConnectionListener(this)
        CategoryService.registerCurrentConfigChangedCallback(currentConfigChangedCallback)
    }

    /**
     * Both registrations are undone before super, so the view no longer receives connection or
     * category events once it is detached.
     */
    override fun onDetachedFromWindow() {
        TradeClient.socketConnection.removeConnectionListener(this)
        CategoryService.unregisterCurrentConfigChangedCallback(currentConfigChangedCallback)
        super.onDetachedFromWindow()
    }

    fun hideMenu() {
        iv_menu.visibility=View.GONE
    }

    fun hideQuestion() {
        iv_question.visibility=View.GONE;
    }
}
