/*
 * Shows one open order's details and lets the user edit its take-profit and stop-loss percentages,
 * then sends the change to the trade server. The order comes from the launching intent and fills
 * the static fields once in initView. Snapshot and pushed quotes are stored in quote, and each
 * one, like each slider change, runs notifyBenchmarkChanged to redraw the hints and the live
 * profit/loss. Submitting calls updateOrder, which on success patches the matching cached order,
 * posts an UpdateOrderEvent and closes the screen.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.isTongCustomApp
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.breakEvenPrice
import ai.rrr.rwp.socket.model.isLongOrder
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import rwp.fund.export.get
import rwp.fund.export.FundService
import rwp.trade.R
import rwp.trade.export.UpdateOrderEvent
import java.text.SimpleDateFormat
import java.util.regex.Pattern

@Route(path = "/trade/order_detail")
class OrderDetailActivity : BaseActivity() {
    /**
     * Latest quote from the socket handler; setProfitAndLoss shows "--" until it holds a latestPx.
     */
    var quote: Quote? = null
    /**
     * Matches decimal numbers with a fractional part, such as "9500.5" or "12.00", so the hint
     * builders can find the price and amount they formatted into the text.
     */
    private val p = Pattern.compile("(\\d+\\.\\d+)")
    /**
     * Read lazily, so it must not be touched before the intent is set; a missing or wrong-typed
     * extra throws on first access.
     */
    private val order by lazy { intent.getSerializableExtra("order") as Order }

    /**
     * One handler is shared by the snapshot reply and the quote pushes, so both update the same
     * quote field.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                // Views and the quote field are only touched on the main thread, whatever thread
                // delivers the response.
                runOnUiThread {
                    quote = response
                    notifyBenchmarkChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_detail)

        initView()

        // Registered after initView so the sliders already hold the order's saved values when the
        // first quote triggers a recompute.
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
    }

    /**
     * Fills the order's fixed fields, wires the sliders to recompute on change, loads their saved
     * values and hooks up submit.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        if (isTongCustomApp()) rl_orderid.show()
        tv_orderid.text = order.orderid
        tv_open_time.text = DATE_FORMAT.format(order.opentime.toMillisecond())
        // Open amount with up to two decimals, then the open fee in plain notation, joined by a
        // slash.
        tv_openfee.text = "${order.openamount.toYuan(2).toFormatString("#.##")}/${order.openfee.toYuan().toPlainString()}USDT"
        tv_openprice.text = "${order.openprice.toYuan(1).toPlainString()} ${if (order.isLongOrder) getString(R.string.buy_long) else getString(R.string.buy_short)}"
        tv_lever.text = "${order.lever.toInt()}${getString(R.string.bei)}"
        tv_break_even_price.text = order.breakEvenPrice.toYuan(1).toPlainString()

        // The listeners are attached before the values are assigned below, so loading saved values
        // also triggers notifyBenchmarkChanged.
        sv_stop_loss.valueChangedBlock = { notifyBenchmarkChanged() }
        sv_take_profit.valueChangedBlock = { notifyBenchmarkChanged() }

        // A null ratio becomes -1 and a fractional ratio is truncated. If a ratio can't be parsed
        // as a number, the exception is swallowed and only that slider keeps its default.
        try {
            sv_stop_loss.value = order.slradio?.toDouble()?.toInt() ?: -1
        } catch (e: Throwable) {
        }
        try {
            sv_take_profit.value = order.spradio?.toDouble()?.toInt() ?: -1
        } catch (e: Throwable) {
        }

        // The stop-loss row and break-even price are only shown for cash-buy orders; updateOrder
        // also sends a bottom limit only for those.
        ll_loss.showElseGone { order.isCashBuy }
        rl_break_even_price.showElseGone { order.isCashBuy }

        btn_submit.setOnClickListener {
            updateOrder(order, sv_take_profit.value, sv_stop_loss.value)
        }
    }

    /**
     * Recomputes both hints from the current slider values and refreshes the live profit/loss; it
     * runs on slider changes and on every quote.
     */
    internal fun notifyBenchmarkChanged() {
        val stopLossPrice = calcStopLossPrice()
        // Amount at risk is the open amount after toYuan times the percentage, e.g. 100 with a
        // slider value of 20 gives 20.0.
        val stopLossAmount = order.openamount.toYuan().toDouble() * (sv_stop_loss.value.toDouble() / 100)
        if (sv_stop_loss.isNoSetting()) {
            tv_stop_loss_hint.text = getString(R.string.set_stop_loss_hint)
        } else {
            tv_stop_loss_hint.text = getStopLossHint(stopLossPrice, stopLossAmount)
        }

        val takeProfitPrice = calcTakeProfitPrice()
        val takeProfitAmount = order.openamount.toYuan().toDouble() * (sv_take_profit.value.toDouble() / 100)
        if (sv_take_profit.isNoSetting()) {
            tv_take_profit_hint.text = getString(R.string.set_take_profit_hint)
        } else {
            tv_take_profit_hint.text = getTakeProfitHint(takeProfitPrice, takeProfitAmount)
        }

        setProfitAndLoss(order, tv_pl)
    }

    private fun calcStopLossPrice(): String {
        // The fee is divided by 10000 before use, e.g. a fee of 5 becomes 0.0005; the price comes
        // back as a string with one decimal.
        return Calc.calcStopLossPrice(order.isLongOrder, order.openprice, sv_stop_loss.value, order.lever.toInt(), order.fee.toDouble() / 10000).toYuan(1).toPlainString()
    }

    private fun calcTakeProfitPrice(): String {
        return Calc.calcTakeProfitPrice(order.isLongOrder, order.openprice, sv_take_profit.value, order.lever.toInt(), order.fee.toDouble() / 10000).toYuan(1).toPlainString()
    }

    /**
     * Builds the take-profit hint and colours its price and amount; getStopLossHint does the same
     * with the stop-loss text.
     */
    private fun getTakeProfitHint(takeProfitPrice: String, takeProfitAmount: Double): CharSequence {
        val sequence = String.format(resources.getString(R.string.trade_take_profit_forced_hint), takeProfitPrice, takeProfitAmount.toBigDecimalFormatString("0.00"))
        val ssb = SpannableStringBuilder(sequence)

        // Highlight the price and the amount when both are found in the hint
        val matcher = p.matcher(ssb.toString())
        val list = mutableListOf<String>()
        while (matcher.find()) {
            list.add(matcher.group())
        }
        // Spans are applied only when exactly two decimals are found; any other count leaves the
        // hint uncoloured.
        if (list.size == 2) {
            val firstStartIndex = ssb.indexOf(list.first())
            val firstEndIndex = list.first().length + firstStartIndex
            // lastIndexOf is used so that, when price and amount are the same string, the second
            // span covers the later copy.
            val secondStartIndex = ssb.lastIndexOf(list.last())
            val secondEndIndex = list.last().length + secondStartIndex
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_alert)), firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_alert)), secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        return ssb
    }

    private fun getStopLossHint(stopLossPrice: String, stopLossAmount: Double): CharSequence {
        val sequence = String.format(resources.getString(R.string.trade_stop_loss_forced_hint), stopLossPrice, stopLossAmount.toBigDecimalFormatString("0.00"))
        val ssb = SpannableStringBuilder(sequence)

        // Highlight the price and the amount when both are found in the hint
        val matcher = p.matcher(ssb.toString())
        val list = mutableListOf<String>()
        while (matcher.find()) {
            list.add(matcher.group())
        }
        if (list.size == 2) {
            val firstStartIndex = ssb.indexOf(list.first())
            val firstEndIndex = list.first().length + firstStartIndex
            val secondStartIndex = ssb.lastIndexOf(list.last())
            val secondEndIndex = list.last().length + secondStartIndex
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_alert)), firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_alert)), secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        return ssb
    }

    /**
     * Sends the new limits; a value of -1 means the slider holds no setting.
     */
    private fun updateOrder(order: Order, takeProfit: Int, stopLoss: Int) {
        showProgress()

        val params = JSONObject().apply {
            put("orderid", order.orderid)
            // Cash-buy orders always send both limits, with -1 turned into "0"; other orders send
            // only a set take-profit and never a bottom limit.
            if (order.isCashBuy) {
                put("bottomlimit", if (stopLoss == -1) "0" else "$stopLoss")
                put("toplimit", if (takeProfit == -1) "0" else "$takeProfit")
            } else {
                if (takeProfit != -1) {
                    put("toplimit", "$takeProfit")
                }
            }
        }

        // Looked up before the request and looked up again in onNext if not found here, so an
        // order cached during the call still gets patched.
        val cachedOrder = FundService.get().cachedOrders?.find { it.orderid == order.orderid }

        // Bound to ON_DESTROY so no callback touches views after the activity is gone.
        TradeClient.api.updateOrder(params)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy (onError = {
                    hideProgress()
                    if (it.isApiExcetion()) {
                        if (!it.message.isNullOrEmpty()) showLongToast(it.message)
                    } else {
                        showLongToast(getString(R.string.network_error))
                    }
                }, onNext =  { response ->
                    hideProgress(false)

                    (cachedOrder ?: FundService.get().cachedOrders?.find { it.orderid == order.orderid })
                            ?.also {
                                // The cached order keeps the raw slider values, so -1 is stored as
                                // "-1" even though "0" was sent.
                                it.slradio = stopLoss.toString()
                                it.spradio = takeProfit.toString()
                                // Prices are overwritten only when the response carries the key,
                                // keeping the old values otherwise.
                                if(response.has("topprice")) it.spprice = response.optDouble("topprice", 0.0)
                                if(response.has("bottomprice")) it.slprice = response.optDouble("bottomprice", 0.0)

                                // Listeners get the patched cached order, not this screen's intent
                                // copy.
                                EventBus.getDefault().post(UpdateOrderEvent(it))
                            }

                    showLongToast(getString(R.string.update_success))

                    finish()
                })
    }

    private fun setProfitAndLoss(order: Order, tv: TextView?) {
        // Without a latest price no profit/loss can be computed, so a grey placeholder is shown.
        if (quote?.latestPx == null) {
            tv?.text = "--"
            tv?.setTextColor(ContextCompat.getColor(context, R.color.grayDark))
        } else {
            // Profit/loss at the latest price, with zero or more coloured as profit and less than
            // zero as loss.
            val result = Calc.calcProfitAndLoss(quote!!.latestPx!!, order, false, false).toYuan()
            tv?.text = result.toFormatString("0.00")
            tv?.setTextColor(ColorService.getProfitOrLossColor { result.toDouble() >= 0 })
        }
    }

    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so it is only
     * used from initView on the main thread.
     */
    companion object {
        @SuppressLint("SimpleDateFormat")
        private val DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
    }
}
