/*
 * A compound view that shows one quote line of latest price, change and change percent, separated
 * by two spaces. Assigning quote re-renders it at once. The text colour compares latestPx with
 * prevClosePx: the loss colour below, the profit colour above and white when they are equal.
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.formatLatestPx
import ai.rrr.rwp.socket.model.upsAndDowns
import ai.rrr.rwp.socket.model.upsAndDownsPercent
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import rwp.trade.R

class BuyQuoteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {
    /**
     * The setter re-renders on every assignment, including null.
     */
    var quote: Quote? = null
        set(value) {
            field = value
            syncView(value)
        }

    init {
        View.inflate(context, R.layout.chart_view_buy_quote, this)
    }

    private fun syncView(quote: Quote?) {
        // A null quote makes each part append "null" and leaves the colour as it was.
        val content = StringBuffer().apply {
            append(quote?.formatLatestPx())
            append("  ")
            append(quote?.upsAndDowns)
            append("  ")
            append(quote?.upsAndDownsPercent)
        }
        findViewById<TextView>(R.id.tv_content).text = content.toString()
        quote ?: return
        // Only a non-null quote reaches this point, so the colour always reflects the current
        // quote when one is set.
        if (quote.latestPx < quote.prevClosePx) {
            findViewById<TextView>(R.id.tv_content).setTextColor(ColorService.getLossColor())
        } else if (quote.latestPx > quote.prevClosePx) {
            findViewById<TextView>(R.id.tv_content).setTextColor(ColorService.getProfitColor())
        }else{
            findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }
}
