/*
 * A LinearLayout that shows the live trade quote. Assigning quote runs syncView, which fills the
 * price, change, percent, high and low fields, colours them against the previous close, and plays
 * a sliding background flash when an earlier quote existed. It also listens to the trade socket to
 * show or hide a connection-status view. CategoryService callbacks refresh the symbol label and
 * the visibility of the category switch. All of these listeners are added in onAttachedToWindow
 * and removed in onDetachedFromWindow, so they run only while the view is attached.
 */
package rwp.home.widget

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.BaseAnimationListener
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.upsAndDowns
import ai.rrr.rwp.socket.model.upsAndDownsPercent
import android.content.Context
import android.support.v4.content.ContextCompat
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
import kotlinx.android.synthetic.main.chart_view_quote_desc.view.*
import kotlinx.android.synthetic.main.view_trade_quote.view.*
import rwp.home.R
import rwp.quote.CategoryPopupWindow
import rwp.quote.CategoryService
import rwp.quote.toYuan

class TradeQuoteView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), ConnectionListener {

    // The setter captures the old value before overwriting it, so syncView can compare consecutive
    // latest prices. Assigning the same object again still reruns syncView.
    var quote: Quote? = null
        set(value) {
            val lastQuote = field
            field = value
            syncView(lastQuote, field)
        }

    // The label update is queued with post rather than applied inside the callback itself.
    private val currentConfigChangedCallback: () -> Unit = {
        post {
            tv_trade_category.text = CategoryService.currentTradeSymbol
        }
    }

    // Unlike the current-config callback, this one changes visibility directly, without post.
    private val productConfigsChangedCallback: () -> Unit = {
        tv_switch_category.showElseGone { CategoryService.configs.isNotEmpty() }
    }

    init {
        View.inflate(context, R.layout.view_trade_quote, this)
        // Picks the initial flash background from the profit/loss colour setting. syncView later
        // replaces it on every price change.
        onProfitLossSettingChanged()
        ll_category.setOnClickListener {
            // The popup opens only when configs exist, which matches when tv_switch_category is
            // visible.
            if (CategoryService.configs.isNotEmpty()) {
                val pop = CategoryPopupWindow(context)
                // When the category changes, the fields show placeholders until the next quote for
                // the new symbol is assigned.
                pop.categoryChangedBlock = {
                    tv_latest_px.text = "--.--"
                    tv_price_dsize.text = "+0"
                    tv_amplitude.text = "0%"
                    tv_high.text = "--.--"
                    tv_low.text = "--.--"
                }
                pop.showAsDropDown(tv_switch_category, -50, 3)
            }
        }

        iv_question.setOnClickListener {
            // show dialog
            val root = View.inflate(context, R.layout.chart_view_quote_desc, null)
            root.tv1.text = String.format(resources.getString(R.string.chart_quote_desc1), CategoryService.currentTradeSymbol)
            // The !! throws if CategoryService.symbol is null when the help icon is tapped.
            root.tv2.text = String.format(resources.getString(R.string.chart_quote_desc2), CategoryService.symbol!!.toUpperCase())
            AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(R.string.quote_data)
                    .setView(root).show()
            umengEvent(context, "hqbz1")
        }

        tv_trade_category.text = CategoryService.currentTradeSymbol
        // Listener and callbacks are registered in onAttachedToWindow and removed in
        // onDetachedFromWindow.
        tv_switch_category.showElseGone { CategoryService.configs.isNotEmpty() }
    }

    // Stops and hides the status indicator that reconnectingIn showed.
    override fun connected(connection: SocketConnection?) {
        post {
            tv_conn_status.gone()
            tv_conn_status.cancel()
        }
    }

    // A closed connection leaves the status view as it is; only reconnectingIn shows it.
    override fun connectionClosed() {
    }

    override fun connectionClosedOnError(e: Exception?) {
    }

    override fun reconnectingIn(seconds: Int) {
        post {
            tv_conn_status?.show()
            tv_conn_status?.start()
        }
    }

    // This can be called again when the user changes the colour setting. It only swaps the
    // background resource and does not start the flash.
    fun onProfitLossSettingChanged() {
        iv_quote_bg.setBackgroundResource(if (ColorService.isProfitRedGreenLoss()) {
            R.drawable.quote_anim_red
        } else {
            R.drawable.quote_anim_green
        })
        invalidate()
    }

    // The set is built on first use and reused for every flash. Example: with a 1080 px screen and
    // dp2px(151f) = 453, dx = 667.44. Integer division gives 453 / 4 = 113, so the image slides
    // from -453 to 780.44 in 500 ms while fading to 0.6 alpha.
    private val translateAnimation: AnimationSet by lazy {
        val dx = ScreenUtils.getScreenWidth() * 0.618f
        AnimationSet(true).apply {
            setAnimationListener(object : BaseAnimationListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    // Hiding the image at the end means it is visible only during the flash.
                    iv_quote_bg?.clearAnimation()
                    iv_quote_bg?.gone()
                }
            })
            val ta = TranslateAnimation(-SizeUtils.dp2px(151f).toFloat(), dx + SizeUtils.dp2px(151f) / 4, 0f, 0f).apply {
                duration = 500
                repeatCount = 0
            }
            addAnimation(ta)

            val aa = AlphaAnimation(1.0f, 0.6f).apply { duration = 500 }
            addAnimation(aa)
        }
    }

    private fun syncView(lastQuote: Quote?, quote: Quote?) {
       // Without a product config, nothing is updated, not even a null quote clearing the fields.
       val config= CategoryService.productConfig?:return
        tv_latest_px.text = quote?.latestPx?.toYuan(CategoryService.currentConfigDecimal, CategoryService.currentConfigUnit)?.toPlainString()
        tv_price_dsize.text = quote?.upsAndDowns
        tv_amplitude.text = quote?.upsAndDownsPercent
        tv_high.text = quote?.highPx?.toYuan(CategoryService.currentConfigDecimal, CategoryService.currentConfigUnit)?.toPlainString()
        tv_low.text = quote?.lowPx?.toYuan(CategoryService.currentConfigDecimal, CategoryService.currentConfigUnit)?.toPlainString()
        // A null quote clears the text fields; colours and the flash stay as they were.
        quote ?: return
        // The colour depends on latestPx versus prevClosePx: above uses the profit colour, below
        // uses the loss colour, and equal uses white.
        when {
            quote.latestPx > quote.prevClosePx -> {
                tv_latest_px.setTextColor(ColorService.getProfitColor())

                tv_price_dsize.setTextColor(ColorService.getProfitColor())
                tv_amplitude.setTextColor(ColorService.getProfitColor())

            }
            quote.latestPx < quote.prevClosePx -> {
                tv_latest_px.setTextColor(ColorService.getLossColor())
                tv_price_dsize.setTextColor(ColorService.getLossColor())
                tv_amplitude.setTextColor(ColorService.getLossColor())
            }
            else -> {
                tv_latest_px.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv_price_dsize.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv_amplitude.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }

        lastQuote?.let {
            iv_quote_bg.clearAnimation()

            // The flash compares against the previous quote, not the previous close. Rising or
            // unchanged uses the red drawable and falling uses green, whatever the colour setting.
            if (quote.latestPx >= lastQuote.latestPx) {
                iv_quote_bg.setBackgroundResource(R.drawable.quote_anim_red)

            } else {
                iv_quote_bg.setBackgroundResource(R.drawable.quote_anim_green)

            }

            iv_quote_bg.show()
            // clearAnimation above stops any flash still running, so the shared AnimationSet
            // starts again from the beginning.
            iv_quote_bg.startAnimation(translateAnimation)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TradeClient.getSocketConnection().addConnectionListener(this)
        CategoryService.registerCurrentConfigChangedCallback(currentConfigChangedCallback)
        CategoryService.registerProductConfigsChangedCallback(productConfigsChangedCallback)
    }

    override fun onDetachedFromWindow() {
        TradeClient.getSocketConnection().removeConnectionListener(this)
        CategoryService.unregisterCurrentConfigChangedCallback(currentConfigChangedCallback)
        CategoryService.unregisterProductConfigsChangedCallback(productConfigsChangedCallback)
        // super is called only after every listener and callback is removed.
        super.onDetachedFromWindow()
    }

}
