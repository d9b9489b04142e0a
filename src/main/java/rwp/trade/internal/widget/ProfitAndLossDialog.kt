/*
 * Shows a modal dialog where the user sets take-profit and stop-loss ratios for one open order and
 * submits them. onCreate looks up the order's lever settings in the app config through
 * getOrderData, uses them to bound the two BuyLimitView pickers, and fills the pickers from the
 * order's existing spradio and slradio. Each picker change, and each PriceEvent that arrives
 * between onStart and onStop, goes through notifyBenchmarkChanged to recompute the trigger prices
 * and amounts in the two hint lines. Confirming sends both ratios through setRatio, with the
 * progress flag blocking repeat taps. On success it posts OrdersUpdateEvent and dismisses.
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.OrderLever
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.isLongOrder
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.ws.event.PriceEvent

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.trade.R
import rwp.trade.export.OrdersUpdateEvent

/**
 * The same Order feeds every step: picker bounds, hint calculations and the update request.
 */
class ProfitAndLossDialog(context: Context, private val order: Order) :
    AlertDialog(context) {

    /**
     * Inflated on first access, which is the setView call in init, so every child view below is
     * looked up in that same tree.
     */
    private val contentView by lazy { View.inflate(context, R.layout.dialog_profit_and_loss, null) }
    private val ll_loss: View by lazy { contentView.findViewById<View>(R.id.ll_loss) }
    private val sv_take_profit: BuyLimitView by lazy { contentView.findViewById<BuyLimitView>(R.id.sv_take_profit) }
    private val sv_stop_loss: BuyLimitView by lazy { contentView.findViewById<BuyLimitView>(R.id.sv_stop_loss) }
    private val tv_take_profit_hint: TextView by lazy { contentView.findViewById<TextView>(R.id.tv_take_profit_hint) }
    private val tv_stop_loss_hint: TextView by lazy { contentView.findViewById<TextView>(R.id.tv_stop_loss_hint) }

    /**
     * Matches a run of digits with a decimal point, such as 12.50; whole numbers with no point do
     * not match, and the hint coloring depends on this.
     */
    private val decimalPattern = Pattern.compile("(\\d+\\.\\d+)")
    /**
     * Set by isZjBuy in onCreate or by setSimula; while true, the change callbacks force the
     * stop-loss maximum to 100 instead of the configured ratio.
     */
    private var isSimula = false

    /**
     * True while a setRatio request is in flight, so the confirm handler ignores further taps;
     * both the success and the error path reset it.
     */
    private var progress: Boolean = false
    private var quote: Quote? = null

    /**
     * First lever entry of the first spend item that getOrderData scans, recorded as a side effect
     * of the lookup and used in onCreate when no exact match exists.
     */
    private var defaultOrderLever: OrderLever? = null

    init {
        setTitle("止盈/止损设置")
        // The positive button carries the cancel label and only dismisses; the negative button
        // below carries the confirm label and submits.
        setPositiveButton(
            context.resources.getString(R.string.cancel)
        ) { _, _ ->
            dismiss()
        }
        setNegativeButton(
            context.resources.getString(R.string.confirm)
        ) { _, _ ->
            if (progress) return@setNegativeButton
            // A picker value of -1 means no ratio, which updateOrder sends as "0".
            updateOrder(order, sv_take_profit.value, sv_stop_loss.value)
        }
        setView(contentView)
        // Not cancelable, so the dialog closes only through a button or a successful update.
        setCancelable(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (order.isZjBuy) {
            isSimula = true
            sv_stop_loss.setSim(true)
        }
        sv_stop_loss.takeProfit = false
        // On each stop-loss change, looks up the lever again and reapplies the bounds of both
        // pickers. A null lever or ratio throws at a !! and is caught, so the bounds keep their
        // old values, but the hints still refresh.
        sv_stop_loss.valueChangedBlock = {
            try {
                // Integer division of the open amount: for example 250 gives "2". The result must
                // equal a spend_order string exactly.
                val orderLever = getOrderData(
                    (order.openamount.toInt() / 100).toString(),
                    order.lever.toInt().toString(),
                    order.currency_id!!
                )
                sv_take_profit.max = orderLever?.order_tp_ratio?.max!!
                sv_take_profit.min = orderLever?.order_tp_ratio?.min!!
                if (isSimula)
                    sv_stop_loss.max = 100
                else
                    sv_stop_loss.max = orderLever?.order_sl_ratio?.max!!
                sv_stop_loss.min = orderLever?.order_sl_ratio?.min!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            notifyBenchmarkChanged()
        }
        // Same bound refresh as the stop-loss callback, triggered by take-profit changes.
        sv_take_profit.valueChangedBlock = {

            try {
                val orderLever = getOrderData(
                    (order.openamount.toInt() / 100).toString(),
                    order.lever.toInt().toString(),
                    order.currency_id!!
                )
                sv_take_profit.max = orderLever?.order_tp_ratio?.max!!
                sv_take_profit.min = orderLever?.order_tp_ratio?.min!!
                if (isSimula)
                    sv_stop_loss.max = 100
                else
                    sv_stop_loss.max = orderLever?.order_sl_ratio?.max!!
                sv_stop_loss.min = orderLever?.order_sl_ratio?.min!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            notifyBenchmarkChanged()
        }
        // ll_loss is visible only when isCashBuy is true; otherwise it is gone.
        ll_loss.showElseGone { order.isCashBuy }
        // Any throw in this block, such as a null currency_id, a missing lever or a bad ratio
        // string, is swallowed, and the pickers keep whatever was set before it.
        try {
            var defaultSlMax: Int? = null
            val orderLever = getOrderData(
                (order.openamount.toInt() / 100).toString(),
                order.lever.toInt().toString(),
                order.currency_id!!
            ) ?: let {
                // No matching lever: use the first configured one and cap the stop-loss ratio
                // by what is left of the open amount after insurance fund and open fee.
                val defaultTemp = defaultOrderLever
                // Example: insurance_fund_e2 50, openfee 10, openamount 1000 gives 1 - 60/1000 =
                // 0.94, minus 0.05 = 0.89, times 100 = 89. The value is kept for this dialog
                // only, and if defaultOrderLever is null, the !! throws into the
                // catch.
                if (defaultTemp!!.order_sl_ratio != null) defaultSlMax = ((1.0 - ((order.insurance_fund_e2!! + order.openfee) / order.openamount)) - 0.05).times(
                    100
                ).toInt()
                return@let defaultTemp
            }
            // A flag of 1 in the config opens the picker.
            if (orderLever?.max_sl_open == 1) {
                sv_stop_loss.setOpen(true)
            }
            if (orderLever?.max_tp_open == 1) {
                sv_take_profit.setOpen(true)
            }
            sv_take_profit.max = orderLever?.order_tp_ratio?.max!!
            // An empty ratio or "0" means none is stored, shown as an open picker with value -1.
            // Any other string is parsed as a number and truncated, and a non-numeric string
            // throws into the catch.
            if (TextUtils.isEmpty(order.spradio) || order.spradio.equals("0")) {
                sv_take_profit.setOpen(true)
                sv_take_profit.value = -1
            } else {
                sv_take_profit.value = order.spradio?.toDouble()?.toInt() ?: -1
            }
            sv_stop_loss.max = defaultSlMax ?: orderLever?.order_sl_ratio?.max!!
            if (TextUtils.isEmpty(order.slradio) || order.slradio.equals("0")) {
                sv_stop_loss.setOpen(true)
                sv_stop_loss.value = -1
            } else {
                sv_stop_loss.value = order.slradio?.toDouble()?.toInt() ?: -1
            }
        } catch (e: Throwable) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here pairs with unregister in onStop, so price updates reach the hints only
        // while the dialog is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPriceEvent(event: PriceEvent) {
        // ThreadMode.MAIN delivers the event on the main thread, so notifyBenchmarkChanged can
        // update the TextViews directly.
        quote = event.toQuote()
        notifyBenchmarkChanged()
    }

    private fun notifyBenchmarkChanged() {
        val stopLossPrice = calcStopLossPrice()
        // Example: an open amount that toYuan turns into 100.00, with a picker value of 30, gives
        // 100.0 × 0.30 = 30.0.
        val stopLossAmount = order.openamount.toYuan().toDouble() * (sv_stop_loss.value.toDouble() / 100)
        if (sv_stop_loss.isNoSetting()) {
            tv_stop_loss_hint.text = context.getString(R.string.set_stop_loss_hint)
        } else {
            tv_stop_loss_hint.text = getStopLossHint(stopLossPrice, stopLossAmount)
        }

        val takeProfitPrice = calcTakeProfitPrice()
        val takeProfitAmount = order.openamount.toYuan().toDouble() * (sv_take_profit.value.toDouble() / 100)
        if (sv_take_profit.isNoSetting()) {
            tv_take_profit_hint.text = context.getString(R.string.set_take_profit_hint)
        } else {
            tv_take_profit_hint.text = getTakeProfitHint(takeProfitPrice, takeProfitAmount)
        }
    }

    private fun calcStopLossPrice(): String {
        val isLong = order.isLongOrder
        val openprice = order.openprice
        val stopLossValue = sv_stop_loss.value
        val lever = order.lever.toInt()
        val fee = order.fee.toDouble()
        // The price is rounded with toYuan(2), and toPlainString keeps exponent notation out of
        // the hint text.
        return Calc.calcStopLossPrice(isLong, openprice, stopLossValue, lever, fee / 100000000).toYuan(2).toPlainString()
    }

    private fun calcTakeProfitPrice(): String {
        val isLong = order.isLongOrder
        val openprice = order.openprice
        val takeProfitValue = sv_take_profit.value
        val lever = order.lever.toInt()
        val fee = order.fee.toDouble()
        // Same inputs as the stop-loss price, with the take-profit picker value.
        return Calc.calcTakeProfitPrice(isLong, openprice, takeProfitValue, lever, fee / 100000000).toYuan(2).toPlainString()
    }

    /**
     * Formats the price and amount into the template, then colors each decimal number red with
     * ds_alert.
     */
    private fun getTakeProfitHint(takeProfitPrice: String, takeProfitAmount: Double): CharSequence {
        val text = String.format(
            context.getString(R.string.trade_take_profit_forced_hint),
            takeProfitPrice,
            takeProfitAmount.toBigDecimalFormatString("0.00")
        )
        val ssb = SpannableStringBuilder(text)
        val matcher = decimalPattern.matcher(ssb)
        val indexList = arrayListOf<String>()
        while (matcher.find()) {
            val group = matcher.group()
            indexList.add(group)
        }
        // Colors only when exactly two decimals were found. If the template holds another decimal,
        // or a value has no point, the text stays uncolored.
        if (indexList.size == 2) {
            val firstStartIndex = ssb.indexOf(indexList.first())
            val firstEndIndex = firstStartIndex + indexList.first().length
            // lastIndexOf is used so that equal strings, such as "5.00" and "5.00", still land on
            // two different occurrences.
            val secondStartIndex = ssb.lastIndexOf(indexList.last())
            val secondEndIndex = secondStartIndex + indexList.last().length

            // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end joins the colored range,
            // but text inserted at its start does not.
            ssb.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.ds_alert
                    )
                ), firstStartIndex, firstEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.ds_alert
                    )
                ), secondStartIndex, secondEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return ssb
    }

    /**
     * Builds the stop-loss hint the same way as getTakeProfitHint, from the stop-loss template.
     */
    private fun getStopLossHint(stopLossPrice: String, stopLossAmount: Double): CharSequence {
        val text = String.format(
            context.getString(R.string.trade_stop_loss_forced_hint),
            stopLossPrice,
            stopLossAmount.toBigDecimalFormatString("0.00")
        )
        val ssb = SpannableStringBuilder(text)
        val matcher = decimalPattern.matcher(ssb)
        val indexList = arrayListOf<String>()
        while (matcher.find()) {
            val group = matcher.group()
            indexList.add(group)
        }
        if (indexList.size == 2) {
            val firstStartIndex = ssb.indexOf(indexList.first())
            val firstEndIndex = firstStartIndex + indexList.first().length
            val secondStartIndex = ssb.lastIndexOf(indexList.last())
            val secondEndIndex = secondStartIndex + indexList.last().length

            ssb.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.ds_alert
                    )
                ), firstStartIndex, firstEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.ds_alert
                    )
                ), secondStartIndex, secondEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return ssb
    }

    /**
     * Maps -1 to "0", the same value that onCreate later reads back as no ratio set. The
     * subscription is dropped at ON_DESTROY.
     */
    private fun updateOrder(order: Order, takeProfit: Int, stopLoss: Int) {
        progress = true
        RetrofitManager.model.setRatio(
            order.orderid,
            if (takeProfit == -1) "0" else takeProfit.toString(),
            if (stopLoss == -1) "0" else stopLoss.toString()
        )
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onError = {
                    if (it.isApiExcetion()) {
                        // A server error shows its own message only if it is non-empty; any other
                        // failure shows the generic network error.
                        if (!TextUtils.isEmpty(it.message)) {
                            showLongToast(it.message)
                        }
                    } else {
                        showLongToast(context.getString(R.string.network_error))
                    }
                    progress = false
                },
                onNext = {
                    showLongToast(context.getString(R.string.update_success))
                    dismiss()
                    progress = false
                    EventBus.getDefault().post(OrdersUpdateEvent())
                })
    }

    override fun onDetachedFromWindow() {
        // Clears whatever is registered with TradeClient under this dialog before it leaves the
        // window.
        TradeClient.unsubscribe(this)
        TradeClient.cancel(this)
        super.onDetachedFromWindow()
    }

    /**
     * Walks the spend list for currency cc; a currency with no entry throws at the !!. It returns
     * the lever whose value equals leverValue in the first item whose spend_order equals
     * moneyValue. If that item has no such lever, it returns null without checking later items,
     * and it also returns null when spend is null.
     */
    fun getOrderData(
        moneyValue: String = "1",
        leverValue: String = "25",
        cc: String = "BTC"
    ): OrderLever? {
        AppConfigHelper.spend?.let {
            val spend = it.spend[cc]!!
            spend.forEach { moneyItem ->
                if (defaultOrderLever == null) defaultOrderLever = moneyItem.order_lever[0]
                if (moneyValue == moneyItem.spend_order) {
                    moneyItem.order_lever.forEach {
                        if (leverValue == it.value) {
                            return it
                        }
                    }
                    return null
                }
            }
        }
        return null
    }

    /**
     * Unlike onCreate, which marks only the stop-loss picker, this marks both pickers; isSimula
     * then caps the stop-loss maximum at 100 in the change callbacks.
     */
    fun setSimula(simula: Boolean) {
        isSimula = simula
        sv_stop_loss.setSim(simula)
        sv_take_profit.setSim(simula)
    }

}
