/*
 * Shows a live quote strip with the current trade symbol, the latest price, the change and the
 * change percent, coloured by whether the price is above or below the previous close. Assigning
 * quote redraws the strip through syncView. Tapping the handle toggles opening, swaps the arrow
 * icon and passes the new state to clickBlock. Tapping the symbol opens a CategoryPopupWindow,
 * which resets the numbers to placeholders when the category changes. While the view is attached,
 * a callback registered with CategoryService keeps the symbol label current.
 */
package rwp.liveroom.widget

import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.formatLatestPx
import ai.rrr.rwp.socket.model.upsAndDowns
import ai.rrr.rwp.socket.model.upsAndDownsPercent
import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.liveroom_view_quote.view.*
import rwp.liveroom.R
import rwp.quote.CategoryPopupWindow
import rwp.quote.CategoryService
import rwp.quote.toYuan

class LiveQuoteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The label write is posted to the view's message queue, so it runs on the UI thread whichever
     * thread calls the callback; the trailing Unit gives the lambda the type () -> Unit.
     */
    private val currentConfigChangedCallback = {
        post { tv_category_name.text = CategoryService.currentTradeSymbol }
        Unit
    }

    init {
        // Inflation must happen first, because the synthetic view references used below resolve
        // inside this inflated layout.
        View.inflate(context, R.layout.liveroom_view_quote, this)
        ll_handle.setOnClickListener {
            // The state is flipped before clickBlock runs, so the callback receives the new state;
            // going from open to closed shows the down arrow.
            if (opening)
                ib_handle.setImageResource(R.drawable.ic_arrow_down_gray)
            else
                ib_handle.setImageResource(R.drawable.ic_arrow_top_gray)
            opening = !opening
            clickBlock(opening)
        }
        tv_category_name.setOnClickListener {
            val pop = CategoryPopupWindow(context)
            // The placeholders hide the old category's numbers until the next quote arrives.
            pop.categoryChangedBlock = {
                tv_latest_px.text = "--.--"
                tv_price_dsize.text = "+0"
                tv_amplitude.text = "0%"
            }
            // The offsets shift the popup 50 px left and 3 px down from the label's bottom-left
            // corner.
            pop.showAsDropDown(tv_category_name, -50, 3)
        }
        // Registered in onAttachedToWindow and removed in onDetachedFromWindow.
        tv_category_name.text = CategoryService.currentTradeSymbol
    }

    var quote: Quote? = null
        set(value) {
            val lastQuote = field
            // The field is stored before syncView so that it already holds the new quote during
            // the redraw.
            field = value
            syncView(lastQuote, value)
        }

    var opening = false
    var clickBlock: (Boolean) -> Unit = {}

    @SuppressLint("SetTextI18n")
    private fun syncView(lastQuote: Quote?, quote: Quote?) {
        // Nothing is updated until a product config exists; the price is formatted by
        // formatLatestPx.
        CategoryService.productConfig?.let { pc ->
            tv_latest_px.text =
                quote?.formatLatestPx()
            tv_price_dsize.text = quote?.upsAndDowns
            tv_amplitude.text = quote?.upsAndDownsPercent
            // A null quote clears the three texts but leaves their previous colours unchanged.
            if (quote == null) return@let
            // For example, latestPx 10.5 against prevClosePx 10.0 uses the profit colour, and
            // equal prices fall through to white.
            if (quote.latestPx > quote.prevClosePx) {
                tv_latest_px.setTextColor(ColorService.getProfitColor())
                tv_price_dsize.setTextColor(ColorService.getProfitColor())
                tv_amplitude.setTextColor(ColorService.getProfitColor())
            } else if (quote.latestPx < quote.prevClosePx) {
                tv_latest_px.setTextColor(ColorService.getLossColor())
                tv_price_dsize.setTextColor(ColorService.getLossColor())
                tv_amplitude.setTextColor(ColorService.getLossColor())
            } else {
                tv_latest_px.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv_price_dsize.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv_amplitude.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        CategoryService.registerCurrentConfigChangedCallback(currentConfigChangedCallback)
        // Changes made while the view was detached were never delivered, so the label is refreshed
        // on every attach.
        tv_category_name.text = CategoryService.currentTradeSymbol
    }

    override fun onDetachedFromWindow() {
        // Unregistering here stops CategoryService from keeping a reference to the detached view.
        CategoryService.unregisterCurrentConfigChangedCallback(currentConfigChangedCallback)
        super.onDetachedFromWindow()
    }
}
