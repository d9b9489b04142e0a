/*
 * Builds one ViewPager page per open order and keeps those pages in step with the order list, the
 * latest quote and a shared coupon countdown. notifyOrdersChanged resizes the views list, binds
 * each view to its order through the view tag, and restarts the countdown. The quote setter,
 * replaceOrder, the countdown and the close button later read those tags to refresh or rebind.
 * Close and setting taps are forwarded to closeOrderHandle and settingHandle, which callers
 * assign.
 */
package rwp.home

import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.isLongOrder
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import rwp.fund.export.AssetsChangedEvent
import rwp.fund.export.FundService
import rwp.fund.export.MoneyCenter
import rwp.fund.export.get
import java.math.BigDecimal
import java.text.SimpleDateFormat

class TradePagerAdapter(val context: Context, var view_pager: ViewPager) : PagerAdapter() {

    /**
     * Holds the running countdown; startCountDownTimer cancels and replaces it and onFinish clears
     * it, so at most one timer ticks at a time.
     */
    internal var countDownTimer: CountDownTimer? = null

    // 当前行情
    var quote: Quote? = null
        set(value) {
            field = value
            // A null quote leaves the profit text as it was; only a non-null quote recomputes the
            // profit on every page.
            if (field != null) notifyQuoteChanged()
        }

    /**
     * After notifyOrdersChanged, index i holds the view bound to orders[i].
     */
    internal val views = ArrayList<View>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are keyed by their own view, because instantiateItem returns the view itself.
        return view == obj
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the pager drop the pages whose views notifyOrdersChanged removed.
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
        view.removeView(obj as View)
    }

    /**
     * The cached view is attached rather than inflated, so a page keeps its bindings and listeners
     * when the pager detaches and re-adds it.
     */
    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        view.addView(views[position])
        return views[position]
    }

    @SuppressLint("SetTextI18n")
    fun notifyOrdersChanged(orders: List<Order>?) {
        // A null list counts as zero orders, which removes every view.
        val nowSize = orders?.size ?: 0
        // Views are added when the order list grows and dropped from the end when it shrinks,
        // so the pager only pages over views bound to current orders.
        while (nowSize - views.size > 0) {
            views.add(newView())
        }
        while (views.size > nowSize) {
            views.removeAt(views.size - 1)
        }

        orders?.forEachIndexed { i, order ->
            val view = views[i]
            // notifyQuoteChanged, replaceOrder, the countdown and the close button all read this
            // tag to know which order a page shows.
            view.tag = order
            val tv_openprice = view.findViewById<TextView>(R.id.tv_openprice)
            val tv_direction = view.findViewById<TextView>(R.id.tv_direction)
            val tv_openamount_and_fee = view.findViewById<TextView>(R.id.tv_openamount_and_fee)
            val tv_openamount_and_fee_label = view.findViewById<TextView>(R.id.tv_openamount_and_fee_label)
            val tv_opentime = view.findViewById<TextView>(R.id.tv_opentime)
            val tv_tp_sl = view.findViewById<TextView>(R.id.tv_tp_sl)
            val btn_setting = view.findViewById<View>(R.id.btn_setting)
            val tv_order_profit= view.findViewById<TextView>(R.id.tv_order_profit)

            val tv_count_down= view.findViewById<TextView>(R.id.tv_count_down)
            val tv_coupon_loss_desc= view.findViewById<TextView>(R.id.tv_coupon_loss_desc)
            // openprice, couponamount, openamount, openfee and opentime must be non-null here,
            // since they are force-unwrapped.
            tv_openprice.text = order.openprice!!.toYuan(1).toPlainString()

            tv_direction.text = context.getString(if (order.isLongOrder) R.string.buy_long else R.string.buy_short)
            tv_direction.setTextColor(ColorService.getProfitOrLossColor { order.isLongOrder })


            // Coupon orders show the coupon amount and count as margin; other orders show margin
            // and fee in USDT.
            if (order.isCouponBuy) {
                val amtStr = order.couponamount!!.toYuan(2).toFormatString("#.######")

                tv_openamount_and_fee.text = "$amtStr" + "BTC券*" + order.couponsl
                tv_openamount_and_fee_label.text = "保证金"

            } else {
                tv_openamount_and_fee.text = order.openamount!!.toYuan(2).toFormatString("#.##") + "/" + order.openfee!!.toYuan().toPlainString()
                tv_openamount_and_fee_label.text = "保证金/手续费（USDT）"
            }

            tv_opentime.text = DATE_FORMAT.format(order.opentime!!.toMillisecond())

            val sb = StringBuilder()
            // A missing or non-positive ratio shows as --; for example, spradio 30 and no slradio
            // gives 30%/--.
            val spradio = order.spradio?.toInt() ?: -1
            if (spradio > 0) {
                sb.apply { append("$spradio%") }
            } else {
                sb.append("--")
            }
            sb.append("/")
            val slradio = order.slradio?.toInt() ?: -1
            if (slradio > 0) {
                sb.apply { append("$slradio%") }
            } else {
                sb.append("--")
            }
            tv_tp_sl.text = sb.toString()
            // The listener is set again on every bind, so a tap passes the order currently shown
            // rather than the one first bound.
            btn_setting.setOnClickListener {
                settingHandle(order)
            }


            // Each page shows or hides the setting button by the coupon type of its own order.
            val coupontype = order.coupontype
            if( coupontype?.toInt() == 2){
                btn_setting.visibility = View.GONE
            } else {
                btn_setting.visibility = View.VISIBLE
            }

            order.isFollowOrder
            setProfitAndLoss(order, tv_order_profit)
            tv_coupon_loss_desc?.showElseGone{order.isCouponBuy}

            tv_count_down?.showElseGone{order.isCouponBuy}

        }
        // 开始定时任务
        startCountDownTimer(orders)
        // With POSITION_NONE this makes the pager rebuild its pages from the resized views list.
        // The timer is started just before this, after the loop, because onTick casts every view
        // tag to Order and the loop has just set them all.
        notifyDataSetChanged()
    }

    private fun startCountDownTimer(orders: List<Order>?) {
        // 停止现有定时任务
        countDownTimer?.cancel()
        countDownTimer = null
        // 如果没有数据
        if (orders == null || orders.isNullOrEmpty()) {
            return
        }
        // 如果没有点击券购买成功的，则不需要定时了
        if (orders.all { it.isCashBuy }) {
            return
        }
        // 算出最早的点击券购买的订单
        val earliestCouponOrder = orders.filter { it.isCouponBuy }.reduce { prev, next -> if (prev.opentime!! < next.opentime!!) prev else next }
        // 开始计时
        val startMillis = System.currentTimeMillis()
        // 毫秒
        val dMillis =  earliestCouponOrder.opentime!!.toMillisecond() + DAY_MILLIS - startMillis
        // Ticks once per second.
        countDownTimer = object  : CountDownTimer(dMillis, 1000) {
            override fun onFinish() {
                countDownTimer?.cancel()
                countDownTimer = null
            }
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                  views.forEach {
                    val order = it.tag as Order
                    val tv_count_down = it.findViewById<TextView>(R.id.tv_count_down)
                    if(order.isCouponBuy) {
                        // Each coupon order's remaining time is the shared remaining time plus
                        // how long after the earliest coupon order it was opened, both in
                        // milliseconds. Example: 5000 ms left and an order opened 2000 ms later
                        // gives 7000.
                        val countdownMillis = millisUntilFinished + (order.opentime!!.toMillisecond() - earliestCouponOrder.opentime!!.toMillisecond())
                        if (countdownMillis <= 0) {
                            // On every tick where a page's time has run out, an AssetsChangedEvent
                            // is posted for subscribers.
                            EventBus.getDefault().post(AssetsChangedEvent())
                        }
                        val countDownString = getCountDownString(countdownMillis)
                        tv_count_down?.text = countDownString
                    }
                 }

            }
        }
        countDownTimer?.start()
    }

    companion object {
        /**
         * 86,400,000 ms; the L suffix makes the constant a Long, matching the opentime millisecond
         * arithmetic.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        @SuppressLint("SimpleDateFormat")
        internal val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")
    }

    /**
     * Formats milliseconds as HH:mm:ss, using integer division and two-digit zero padding; for
     * example, 3,723,000 ms gives 01:02:03. Hours are not capped, so 100 hours gives 100:00:00.
     */
    internal fun getCountDownString(millisUntilFinished: Long): String {
        val hour = millisUntilFinished / 3600000
        val minute = (millisUntilFinished - (hour * 1000 * 60 * 60) )/ (60 * 1000)
        val second = (millisUntilFinished - (hour * 1000 * 60 * 60) - (minute * 1000 * 60)) / 1000
        val sb = StringBuilder()
        if (hour < 10) sb.append("0")
        sb.append(hour)
        sb.append(":")
        if (minute < 10) sb.append("0")
        sb.append(minute)
        sb.append(":")
        if (second < 10) sb.append("0")
        sb.append(second)
        return sb.toString()
    }

    @SuppressLint("SetTextI18n")
    private fun setProfitAndLoss(order: Order, tv: TextView?) {
        // Without a latest price the profit shows as -- in gray. Otherwise Calc.calcProfitAndLoss
        // gives the figure, shown with two decimals and a plus sign when it is zero or more.
        val latestPx = quote?.latestPx
        if (latestPx == null) {
            tv?.text = "--"
            tv?.setTextColor(ContextCompat.getColor(context, R.color.grayDark))
        } else {
            val result = Calc.calcProfitAndLoss(latestPx, order, false, false)
            if (result >= BigDecimal("0")) {
                tv?.text = "+" +result.toYuan().toFormatString("0.00")
            } else {
                tv?.text = result.toYuan().toFormatString("0.00")
            }
            tv?.setTextColor(ColorService.getProfitOrLossColor { result.toDouble() >= 0 })
        }
    }

    private fun newView(): View {
        // The close listener is set once, at inflate time, but it reads the tag on each tap, so it
        // follows rebinding; a view without a tag ignores the tap.
        val view = View.inflate(context, R.layout.view_trade_order, null)
        view.findViewById<View>(R.id.btn_close_order).setOnClickListener {
            if (view.tag != null) {
                closeOrderHandle(view.tag as Order)
            }
        }
        return view
    }

    private fun notifyQuoteChanged() {
        // Only the profit line is refreshed; views without a tag are skipped.
        views.forEach { v ->
            val order = v.tag as Order?
            order?.let {
                val tv_order_profit = v.findViewById<TextView>(R.id.tv_order_profit)
                setProfitAndLoss(order, tv_order_profit)

            }
        }
        notifyDataSetChanged()
    }

    fun replaceOrder(cachedOrder: Order) {
        // Iterates a copy because notifyOrdersChanged may add or remove views. The matching page's
        // tag is swapped for cachedOrder, and then every page is rebound from FundService's cached
        // orders.
        views.toList().forEachIndexed { _, view ->
            if ((view.tag as? Order)?.orderid == cachedOrder.orderid) {
                view.tag = cachedOrder
                notifyOrdersChanged(FundService.get().cachedOrders)
            }
        }
    }

    /**
     * Defaults to a no-op; callers assign it to receive close taps.
     */
    var closeOrderHandle: (Order) -> Unit = {}

    /**
     * Defaults to a no-op; callers assign it to receive setting taps, which go only to pages where
     * the button is visible.
     */
    var settingHandle: (Order) -> Unit = {}
}
