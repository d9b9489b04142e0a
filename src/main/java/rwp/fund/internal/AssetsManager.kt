/*
 * Keeps a process-wide snapshot of the user's balance, floating profit and loss and total assets,
 * and pushes it to registered listeners. Initialization registers login/logout callbacks and
 * socket handlers. Quote and balance replies store their values and then recompute. Hold-order
 * replies only recompute. Trade, recharge, withdraw and coupon notices call loadData to query
 * balance and holdings again. Recomputation combines the quote here with the account and orders in
 * DataManager, and the results reach listeners through dispatchEvent.
 */
package rwp.fund.internal

import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import android.os.Handler
import java.math.BigDecimal
import rwp.fund.export.OnPositionsListener
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.isLogin

internal object AssetsManager {

    // 当前资金账号
    internal var balance: BigDecimal? = null
    // 浮动盈亏
    internal var totalProfitAndLoss: BigDecimal? = null
    // 总资产
    internal var totalAssets: BigDecimal? = null

    /**
     * Created without a looper argument, so it posts to the looper of the thread that first
     * initializes this object, and every dispatchEvent callback runs there.
     */
    private val handler = Handler()
    /**
     * Guarded by its own monitor for add, remove and the copy taken in dispatchEvent; duplicates
     * are allowed, so registering twice gives two callbacks per event.
     */
    internal val onPositionsListeners = java.util.ArrayList<OnPositionsListener>()

    // 盯盘信息
    internal var quote: DataPriceEvent? = null
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<DataPriceEvent>() {
            override fun onSuccess(command: Int, response: DataPriceEvent) {
                quote = response
                notifyPositionsBenchmarkChanged()
            }
        }
    }

    // 查询资金账户
    private val assetsResponseHandler by lazy {
        object : RwpResponseHandler<Account>() {
            override fun onSuccess(command: Int, response: Account) {
                balance = BigDecimal(response.balance)
                notifyPositionsBenchmarkChanged()
            }
        }
    }

    // 持仓列表
    private val ordersResponseHandler by lazy {
        object : RwpResponseHandler<Datas<Order>>() {
            /**
             * The payload is not read; recomputation uses DataManager.orders as it stands at this
             * moment.
             */
            override fun onSuccess(command: Int, response: Datas<Order>) {
                notifyPositionsBenchmarkChanged()
            }
        }
    }

    // 触发重新加载数据的指令
    private val triggerLoadDataResponseHandler by lazy {
        object : RwpResponseHandler<String>() {
            override fun onSuccess(command: Int, response: String) {
                loadData()
            }
        }
    }

    private val loginCallback: (User) -> Unit = {
        loadData()
    }

    /**
     * Clears the cached totals, then sends all-null values to every listener.
     */
    private val logoutCallback: () -> Unit = {
        balance = null
        totalProfitAndLoss = null
        totalAssets = null
        notifyPositionsBenchmarkChanged()
        dispatchEvent(null, null, null)
    }

    init {
        UserService.get().registerLoginCallbacks(loginCallback)
        UserService.get().registerLogoutCallbacks(logoutCallback)

        // 订阅盯盘数据
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)

        // 查询资金账户
        TradeClient.registerNotify(this, RwpCmd.QUERY_BALANCE, assetsResponseHandler)

        // 订单数据
        TradeClient.registerNotify(this, RwpCmd.QUERY_HOLD_ORDERS, ordersResponseHandler)

        // 数据重新加载触发
        TradeClient.registerNotify(this, RwpCmd.CASH_BUY, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.COUPON_BUY, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.SELL, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_AUTO_CLOSE_ORDER, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_RECHARGE_SUCCESS, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_WITHDRAW_SUCCESS, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_OTC_RECHARGE_SUCCESS, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_OTC_WITHDRAW_SUCCESS, triggerLoadDataResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_ACCEPT_COUPON, triggerLoadDataResponseHandler)
    }

    /**
     * Sends the balance and hold-order queries independently, each retried up to three times
     * before filterApiError; results arrive through the handlers registered in init.
     */
    internal fun loadData() {
        TradeClient.api.queryAssets()
                .retry(3)
                .filterApiError()
                .subscribeBy()
        TradeClient.api.queryHoldOrders()
                .retry(3)
                .filterApiError()
                .subscribeBy()
    }

    /**
     * Does nothing when logged out, leaving the previous totals and listeners untouched. Profit
     * and loss needs a quote and a non-empty order list, while total assets needs an account and a
     * quote. Example: with a quote and an account but no orders, profit and loss becomes null
     * while total assets is still computed and dispatched.
     */
    internal fun notifyPositionsBenchmarkChanged() {
        var pnl: BigDecimal? = null
        var ta: BigDecimal? = null

        // 判断是否已经登录
        val isLogin = UserService.get().isLogin()

        val quote = quote
        val orders = DataManager.orders
        val account = DataManager.account
        if (isLogin) {
            if (quote != null && orders != null && orders.isNotEmpty()) {
                pnl = Calc.calcProfitAndLoss(quote, orders, true, false)
            }
            if (account != null && quote != null) {
                ta = Calc.calcTotalAssets(account.balance.toDouble(),
                        Calc.calcProfitAndLoss(quote, orders, true, true).toDouble(), orders)
            }
            this.totalProfitAndLoss = pnl
            this.totalAssets = ta
            // The balance sent comes from DataManager.account, or 0 when no account is known,
            // rather than from the balance field.
            dispatchEvent(this.totalProfitAndLoss, BigDecimal(account?.balance?.toDouble() ?: 0.0), this.totalAssets)
        }
    }

    fun registerOnPositionsListener(listener: OnPositionsListener) {
        synchronized(onPositionsListeners) {
            onPositionsListeners.add(listener)
        }
        // Gives the new listener the cached state at once, on the caller's thread rather than
        // through the handler.
        if (!User.isLogin()) {
            listener.onPositionsChanged(null, null, null)
        } else {
            listener.onPositionsChanged(balance, totalProfitAndLoss, totalAssets)
        }
    }

    fun unregisterOnPositionsListener(listener: OnPositionsListener) {
        synchronized(onPositionsListeners) {
            onPositionsListeners.remove(listener)
        }
    }

    internal fun dispatchEvent(pnl: BigDecimal?, ba: BigDecimal?, ta: BigDecimal?) {
        handler.post {
            // Copies under the lock so callbacks can register or unregister listeners without
            // disturbing iteration; an empty list yields null and skips the loop.
            val listeners = synchronized(onPositionsListeners) {
                // 复制一份当前监听者
                if (onPositionsListeners.size > 0) onPositionsListeners.toTypedArray() else null
            }
            listeners?.forEach {
                // Listener arguments are in the order balance, profit and loss, total assets,
                // unlike this method's parameters.
                it.onPositionsChanged(ba, pnl, ta)
            }
        }
    }

}
