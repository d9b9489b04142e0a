/*
 * Shows a quote header and refreshes its price fields and colours whenever a new Quote is
 * assigned. The quote setter hands the old and new values to syncView, which writes the formatted
 * latest price, change, change percent, high and low. It then colours the price and change fields
 * by comparing the latest price with the previous close. Tapping the symbol name opens a
 * description dialog and logs an event, and the close button finishes the host Activity.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.formatHighPx
import ai.rrr.rwp.socket.model.formatLatestPx
import ai.rrr.rwp.socket.model.formatLowPx
import ai.rrr.rwp.socket.model.upsAndDowns
import ai.rrr.rwp.socket.model.upsAndDownsPercent

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.chart_view_quote.view.*

import rwp.quote.CategoryService

class ChartQuoteView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Every assignment runs syncView right away, even when the same quote is set again.
     */
    var quote: Quote? = null
        set(value) {
            val lastQuote = field
            field = value
            syncView(lastQuote, field)
        }

    init {
        // The layout must be inflated before the synthetic lookups below, since tv_category_name
        // and ib_close come from it.
        inflate(context, R.layout.chart_view_quote, this)
        tv_category_name.setOnClickListener {
            AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(R.string.quote_data)
                    .setView(R.layout.chart_view_quote_desc)
                    .show()
            umengEvent(context, "hqbz2")
        }
        ib_close.setOnClickListener {
            // Only an Activity context is finished, so with any other context the button does
            // nothing.
            if (context is Activity) context.finish()
        }
        // The symbol name is set only here at construction, so later quote updates never change
        // it.
        tv_category_name.text = CategoryService.currentTradeSymbol
    }

    private fun syncView(lastQuote: Quote?, quote: Quote?) {
        tv_latest_px.text = quote?.formatLatestPx()
        tv_price_dsize.text = quote?.upsAndDowns
        tv_amplitude.text = quote?.upsAndDownsPercent
        tv_high.text = quote?.formatHighPx()
        tv_low.text = quote?.formatLowPx()
        // Colour follows the latest price against the previous close: above uses the profit
        // colour, below uses the loss colour, equal uses white.
        // A null quote clears the text fields and leaves the colours as they were.
        quote ?: return
        when {
            // For example, latestPx 101 against prevClosePx 100 takes the profit colour and 99
            // takes the loss colour; high and low keep their layout colour in every case.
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
    }

}
