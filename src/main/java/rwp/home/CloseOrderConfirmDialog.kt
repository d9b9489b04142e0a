/*
 * Shows a non-cancelable confirmation dialog for closing an order, with a fee line and a live
 * profit-and-loss figure. Price events from EventBus arrive on the main thread. Each one replaces
 * the cached quote for the order's currency and calls notifyQuoteChanged to rebuild both text
 * views. Registration happens in init, and again in onStart if onStop removed it, so updates flow
 * only while the dialog is started. The confirm button only invokes confirmBlock and leaves
 * closing the dialog to the caller.
 */
package rwp.home

import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.ws.event.DataPriceEvent

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CloseOrderConfirmDialog(
    context: Context,
    val order: Order,
    val isFollowOrder: Boolean,
    val cc: String
) : AlertDialog(context) {

    private val contentView: View by lazy {
        View.inflate(context, R.layout.dialog_close_order_confirm, null)
    }

    private val tv_desc: TextView? by lazy {
        contentView.findViewById<TextView>(R.id.tv_desc)
    }

    private val tv_pl: TextView? by lazy {
        contentView.findViewById<TextView>(R.id.tv_pl)
    }

    /**
     * Null until the first price event arrives; while it is null the P&L view shows "--".
     */
    private var quote: Quote? = null


    /**
     * Receives this dialog when the confirm-labelled button is pressed; the default does nothing.
     */
    var confirmBlock: (CloseOrderConfirmDialog) -> Unit = {

    }


    init {
        EventBus.getDefault().register(this)
        setTitle("确认平仓")
        val str = context.resources.getString(R.string.cancel)
        // The button set as positive carries the cancel label and only dismisses; the confirm
        // label goes on the negative button.
        setPositiveButton(str) { dialog, _ -> dialog.dismiss() }
        val str1 = context.resources.getString(R.string.confirm)
        setNegativeButton(str1) { _, _ -> confirmBlock.invoke(this) }
        setView(contentView)
        setCancelable(false)
    }

    override fun onStart() {
        super.onStart()
        // The guard prevents a second registration, because init has already registered before the
        // first onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart so that a stopped dialog no longer receives prices.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPriceEvent(event: DataPriceEvent) {
        val data = event.data!!
        // Each event overwrites the quote with the entry for this order's currency_id, then
        // redraws.
        quote = data[order.currency_id]!!.toQuote()
        notifyQuoteChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun notifyQuoteChanged() {
        val q = quote
        val closechargePre = 4
        val openfeePre = 2
        val fee = order.openfee.toYuan(openfeePre).toPlainString()
        val closeFree = if (order.openfee < 1000) {
            order.openfee.toYuan(closechargePre).toPlainString()
        } else {
            "--"
        }

        val desc = "手续费${fee}USDT"

        var profitPlan = "--"
        if (q != null) {
            // P&L comes from the latest price and is rounded by toYuan to 2 places.
            val profitAndLoss = Calc.calcProfitAndLoss(quote?.latestPx ?: 0.0, order, false).toYuan(2)
            val followProfit = BigDecimal(profitAndLoss.toDouble() * 0.05)
            // Zero and gains get a "+" prefix, which later picks the colour; losses keep their own
            // minus sign.
            profitPlan = if (profitAndLoss.toDouble() >= 0) "+${profitAndLoss.toPlainString()}" else profitAndLoss.toPlainString()
            if (followProfit.toDouble() > 0) {
                val total = "(${followProfit.toDouble().toBigDecimalFormatString("0.00")})"
            }
        }
        val ssb = SpannableStringBuilder(desc)
        // With fee "1.50" the text is 11 characters long and the span runs from 7 to 11; a range
        // outside the text throws, and the catch leaves the text unstyled.
        try {
            // span covers the trailing "USDT" after the fee prefix and amount
            val currencyStartIndex = 3 + fee.length
            val currencyEndIndex = 3 + fee.length + 4
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_third_level_text)),
                currencyStartIndex,
                currencyEndIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            ssb.setSpan(
                StyleSpan(Typeface.ITALIC),
                currencyStartIndex,
                currencyEndIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            ssb.setSpan(
                AbsoluteSizeSpan(SizeUtils.sp2px(12f)),
                currencyStartIndex,
                currencyEndIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        } catch (th: Throwable) {

        }
        tv_desc?.text = ssb
        tv_pl?.text = profitPlan
        // The lambda is true only for "+"-prefixed values, so losses and "--" get the same colour
        // choice.
        tv_pl?.setTextColor(ColorService.getProfitOrLossColor { profitPlan.startsWith("+") })
    }

}
