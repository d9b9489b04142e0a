/*
 * Exercises the trade screens and the trade API under Robolectric against a BackendServer. Each
 * test starts with Routes.reset, a fresh server and a logged-in user, and each ends with the
 * TradeClient connection dropped. UI tests build MainActivity on its trade tab or a trade
 * activity, press its widgets and then check the server's state through RetrofitManager.model
 * calls made with a blocking get. product and movePrice reach into the server by reflection to
 * read or change a quote, so a take-profit can be crossed. refusal checks the error message for
 * orders that break the server's rules.
 */
package ai.rrr.rwp

import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.ApiException
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.breakEvenPrice
import ai.rrr.rwp.socket.util.Calc
import ai.rrr.rwp.base.widget.RiskDialog
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.NotFoundActivity
import ai.rrr.rwp.ui.widget.BottomBarView
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import io.reactivex.Flowable
import java.lang.reflect.Field
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rwp.fund.export.FundService
import rwp.fund.export.OnPositionsListener
import rwp.fund.export.get
import rwp.home.TradeFragment
import rwp.trade.internal.activity.AutoCloseOrderHistoryActivity
import rwp.trade.internal.activity.BuyActivity
import rwp.trade.internal.activity.CouponsActivity
import rwp.trade.internal.activity.TradeHistoryActivity
import rwp.trade.internal.fragment.CouponBuyFragment
import rwp.trade.internal.fragment.USDTBuyFragment
import rwp.trade.internal.widget.BuyLimitView
import rwp.trade.internal.widget.CounterMaxView
import rwp.trade.internal.widget.CounterView
import rwp.trade.internal.widget.LeverRadioGroup
import rwp.trade.internal.widget.RangeView

/** Jobs 16-21: the trade tab, opening a position, take-profit/stop-loss, history, coupons, auto-close; and their rules. */
@RunWith(RobolectricTestRunner::class)
class TradeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()
    private lateinit var user: User

    @Before
    fun setUp() {
        Routes.reset(app)
        backend.start()
        // Each test starts logged in: the session exists before any screen is built.
        user = Routes.login()
    }

    @After
    fun tearDown() {
        TradeClient.disconnect()
        backend.stop()
    }

    /**
     * Drains the started-activity queue until an intent for the named class turns up, retrying
     * through await while none has come. Other intents taken on the way are lost to later calls.
     */
    private fun started(name: String) = await {
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == name }
    }

    /** The message of the ApiException that the call ends in, or null if it succeeds. */
    private fun refusal(call: Flowable<*>): String? = try {
        // get blocks until the call ends. filterApiError turns a failing answer into an error, so
        // reaching null means success.
        call.filterApiError().get(); null
    } catch (e: Throwable) {
        // The ApiException may be wrapped by get, so the cause chain is walked. first throws if
        // there is no ApiException anywhere in it.
        generateSequence(e) { it.cause }.filterIsInstance<ApiException>().first().message
    }

    /**
     * Builds the call without running it. The defaults are a bs_flag of 2, an amount of 100 and no
     * take-profit or stop-loss.
     */
    private fun order(bs: String = "2", sp: String = "0", sl: String = "0", amount: String = "100", type: String = "1") =
            RetrofitManager.model.createOrder("10", type, bs, amount, sl, sp, "", "", "2", "BTC")

    /**
     * Runs the order and throws on refusal. The JSON answer's retData carries the new order's id.
     */
    private fun open(bs: String = "2", sp: String = "0") = order(bs, sp).filterApiError().get()
    private fun orders(type: String = "1") = RetrofitManager.model.onAllOrders(type).get().retData.list
    private fun history() = RetrofitManager.model.getTradeHistory(1, "1").get().retData.list

    /** The stand-in's product and its price field. */
    private fun product(symbol: String): Pair<Any, Field> {
        // BackendServer keeps its market private, so the field, the product lookup and the price
        // field are all opened with setAccessible.
        val market = BackendServer::class.java.getDeclaredField("market").apply { isAccessible = true }.get(backend)
        val product = market.javaClass.getDeclaredMethod("product", String::class.java).apply { isAccessible = true }.invoke(market, symbol)
        return product to product.javaClass.getDeclaredField("price").apply { isAccessible = true }
    }

    /** Moves the stand-in's price of the product by the factor. */
    private fun movePrice(symbol: String, factor: Double) {
        val (product, price) = product(symbol)
        // The price is written under the lock on backend, which the server also takes on itself,
        // so the server never reads a half-made change. For example, a factor of 1.02 turns a
        // price of 100 into 102.
        synchronized(backend) { price.setDouble(product, price.getDouble(product) * factor) }
    }

    /** Waits for a quote bar's price, and checks it against the stand-in's. */
    private fun assertQuoteBar(bar: View) {
        // The bar shows the placeholder --.-- until a quote arrives.
        val shown = await { bar.findViewById<TextView>(R.id.tv_latest_px).text.toString().takeIf { it != "--.--" } }
        val (product, price) = product("btc")
        // The allowed difference is 1% of the server's price: at 50000, anything from 49500 to
        // 50500 passes.
        assertEquals(price.getDouble(product), shown.toDouble(), price.getDouble(product) * 0.01)
    }


    /** MainActivity on its trade tab, once the spend table and config it loads have come. */
    private fun tradeTab(): Pair<MainActivity, TradeFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_trading)
        // Waits first for the spend table, then for a non-null config, both of which the trade tab
        // loads.
        await { AppConfigHelper.spend?.let { AppConfigHelper.getConfig(app) } }
        // The main shell keeps its tab fragments, and exactly one of them is a TradeFragment.
        return main to main.supportFragmentManager.fragments.filterIsInstance<TradeFragment>().single()
    }

    private fun page(trade: TradeFragment): View {
        // The handle opens the order pager. Its first child is the page of the first held order.
        trade.view!!.findViewById<View>(R.id.rl_order_handle).performClick()
        return await { trade.view!!.findViewById<ViewPager>(R.id.view_pager).getChildAt(0) }
    }

    /** Confirms the newest open dialog with a confirm button (the coupon dialog that the main screen may show has none). */
    private fun confirmLatestDialog() {
        // Other dialogs may still be listed, so the newest one that is showing and has a confirm
        // button is the one confirmed.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btn_confirm) != null }
                .findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun theTradeTabShowsAPositionAddsMarginAndClosesIt() {
        socketLoggedIn()
        val (_, trade) = tradeTab()
        // The order is opened after the tab is up, so the tab must notice a new position.
        open()
        // The held orders' floating P&L reaches the positions listeners (the header, the profile's total assets).
        var pnl: BigDecimal? = null
        val listener = object : OnPositionsListener {
            override fun onPositionsChanged(balance: BigDecimal?, totalProfitAndLoss: BigDecimal?, totalAssets: BigDecimal?) {
                pnl = totalProfitAndLoss
            }
        }
        FundService.get().registerOnPositionsListener(listener)
        await { pnl }
        // Unregistering right after the first callback keeps the listener from outliving the test.
        FundService.get().unregisterOnPositionsListener(listener)
        val profit = trade.view!!.findViewById<TextView>(R.id.tv_profit)
        // The profit text gets a sign once the floating P&L is known.
        await { profit.text.takeIf { it.startsWith("+") || it.startsWith("-") } }
        assertQuoteBar(trade.view!!.findViewById(R.id.quote_view))
        // The popup's value is the new whole margin: 100 raised to 150 takes 50 from the balance.
        page(trade).findViewById<View>(R.id.btn_bond_setting).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        await { popup.findViewById<TextView>(R.id.tv_money).text.toString().toDoubleOrNull() }
        // Five presses take the margin from 100 to 150, so each press adds 10.
        repeat(5) { popup.findViewById<View>(R.id.btn_plus).performClick() }
        popup.findViewById<View>(R.id.btn_confirm).performClick()
        // open_amount_e2 is in hundredths, so 15000 is a margin of 150.
        await { orders().single().takeIf { it.open_amount_e2 == "15000" } }
        // From a balance of 10000, the first 100 and the added 50 are held, leaving 9850.
        assertEquals(10000.0 - 150, RetrofitManager.model.getLeftMoney().get().retData.balance, 0.001)
        // The pager is looked up again, because the page can be rebuilt after the margin change.
        await { trade.view!!.findViewById<ViewPager>(R.id.view_pager).getChildAt(0) }.findViewById<View>(R.id.btn_close_order).performClick()
        confirmLatestDialog()
        await { history().singleOrNull() }
        assertTrue(ShadowToast.showedToast("平仓成功"))
        // A position closed by hand from the page records close_type 4.
        assertEquals(4, history()[0].close_type)
        assertTrue(orders().isEmpty())
        // With no position left, the profit text falls back to --.
        await { profit.text.takeIf { it == "--" } }
        val bar = trade.view!!.findViewById<rwp.home.widget.TradeQuoteView>(R.id.quote_view)
        // Clearing the quote empties the price text.
        bar.quote = null
        assertEquals("", bar.findViewById<TextView>(R.id.tv_latest_px).text.toString())
    }

    @Test
    fun buyLongOnTheTradeTabOpensAPosition() {
        val (_, trade) = tradeTab()
        trade.view!!.findViewById<View>(R.id.sb_buy_long).performClick()
        // Robolectric only records the start, so BuyActivity is built here from the recorded
        // intent.
        val intent = started(BuyActivity::class.java.name)
        val buy = Robolectric.buildActivity(BuyActivity::class.java, intent).setup().get()
        val fragment = buy.supportFragmentManager.fragments.filterIsInstance<USDTBuyFragment>().single()
        await { fragment.view?.findViewById<View>(R.id.btn_submit) }
        assertQuoteBar(fragment.view!!.findViewById(R.id.quote_view))
        // The stand-in grants nothing, so no grant deduction of the fee is offered.
        assertEquals(app.getString(R.string.txt_zw), fragment.view!!.findViewById<TextView>(R.id.fee_text).text.toString())
        fragment.view!!.findViewById<View>(R.id.btn_submit).performClick()
        // The risk dialog goes on only once its agreement box is checked.
        fragment.riskDialog.agreed.isChecked = true
        fragment.riskDialog.confirm.performClick()
        await { if (buy.isFinishing) true else null }
        val position = orders().single()
        assertEquals("2", position.bs_flag)
        assertEquals("3", position.close_type)
        // The balance drops by the margin in hundredths divided by 100: an open_amount_e2 of 10000
        // would take 100 from 10000.
        assertEquals(10000.0 - position.open_amount_e2.toDouble() / 100, RetrofitManager.model.getLeftMoney().get().retData.balance, 0.001)
    }

    @Test
    fun takeProfitAndStopLossAreSetFromTheOrderPage() {
        open()
        val (_, trade) = tradeTab()
        page(trade).findViewById<View>(R.id.btn_setting).performClick()
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.sv_take_profit) != null }
        // A take-profit of 50 and a stop-loss of 20 come back as sp_ratio_e2 50 and sl_ratio_e2
        // 20.
        dialog.findViewById<BuyLimitView>(R.id.sv_take_profit).value = 50
        dialog.findViewById<BuyLimitView>(R.id.sv_stop_loss).value = 20
        confirmLatestDialog()
        await { orders().single().takeIf { it.sp_ratio_e2 == "50" } }
        assertEquals("20", orders().single().sl_ratio_e2)
    }

    @Test
    fun historyListsClosedOrdersAndLeadsToTheSimulatedOnes() {
        val id = open().optJSONObject("retData")!!.optString("id")
        // The order is closed through the API, so the history screen has exactly one row to show.
        RetrofitManager.model.closeOrder(id).filterApiError().get()
        val activity = Robolectric.buildActivity(TradeHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rc_view)
        await { list.getChildAt(0) }
        assertEquals(app.getString(R.string.manual_close), list.getChildAt(0).findViewById<TextView>(R.id.tv_close_type).text.toString())
        activity.findViewById<View>(R.id.tv_right).performClick()
        // The class is named by its full string instead of a class reference.
        started("rwp.trade.internal.activity.SimulationTradeHistoryActivity")
    }

    @Test
    fun aRegistrationCouponIsListedAndSpentOnACouponOrder() {
        // Grants the registration coupon that the coupon list then shows.
        RetrofitManager.model.sendCoupon("reg").filterApiError().get()
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java).setup().get()
        await { coupons.findViewById<RecyclerView>(R.id.rc_view).getChildAt(0) }.findViewById<View>(R.id.sb_action).performClick()
        val intent = started(BuyActivity::class.java.name)
        val buy = Robolectric.buildActivity(BuyActivity::class.java, intent).setup().get()
        val fragment = buy.supportFragmentManager.fragments.filterIsInstance<CouponBuyFragment>().single()
        // The fragment's coupon is a lateinit loaded later, so it is polled until it is set.
        await { if (fragment.isInitializedCoupon()) true else null }
        fragment.view!!.findViewById<View>(R.id.btn_submit).performClick()
        (ShadowDialog.getLatestDialog() as RiskDialog).run { agreed.isChecked = true; confirm.performClick() }
        await { if (buy.isFinishing) true else null }
        assertEquals("2", orders().single().coupon_type)
        // An empty coupon list after the order shows that the coupon was spent.
        assertTrue(RetrofitManager.model.couponBuy().get().retData.coupons.isEmpty())
    }

    /**
     * Reading an unset lateinit throws UninitializedPropertyAccessException, which is caught here
     * to mean not loaded yet.
     */
    private fun CouponBuyFragment.isInitializedCoupon() = try { coupon; true } catch (e: UninitializedPropertyAccessException) { false }

    @Test
    fun aCrossedTakeProfitClosesThePositionAndPushesTheNotice() {
        socketLoggedIn()
        open(sp = "10")
        // Raising the price by 2% crosses this position's 10% take-profit. The server then closes
        // the position and pushes a notice, which opens AutoCloseOrderHistoryActivity.
        movePrice("btc", 1.02)
        val intent = started(AutoCloseOrderHistoryActivity::class.java.name)
        assertTrue(intent.getStringExtra("content").contains("止盈10%"))
        // An automatic take-profit close records close_type 5, where a close by hand records 4.
        assertEquals(5, history().single().close_type)
        Robolectric.buildActivity(AutoCloseOrderHistoryActivity::class.java, intent).setup()
        // Confirming the notice's dialog leads to the trade history.
        confirmLatestDialog()
        started(TradeHistoryActivity::class.java.name)
    }

    @Test
    fun theAmountLeverAndRangeWidgetsKeepTheirLimits() {
        val counter = CounterView(app)
        counter.setGoodsNumber("1234567")
        // Amounts are capped at 999999.
        assertEquals("999999", counter.goodsNumber)
        counter.findViewById<EditText>(R.id.et_numbers).setText("12.34") // one decimal place only
        assertEquals("", counter.goodsNumber)
        val counterMax = CounterMaxView(app)
        val seen = mutableListOf<String>()
        // The listener is told the capped value, not the value that was asked for.
        counterMax.setUpdateGoodsNumberListener { seen += it }
        counterMax.setGoodsNumber("1000000")
        assertEquals("999999", counterMax.goodsNumber)
        assertEquals("999999", seen.last())

        val lever = LeverRadioGroup(app) // posts its selection, so it is shown in a window
        // Setting the group as an activity's content gives it a window, so its posted selection
        // runs.
        Robolectric.buildActivity(NotFoundActivity::class.java).setup().get().setContentView(lever)
        var picked = ""
        lever.positionChangedBlock = { _, value -> picked = value }
        lever.setNewData(listOf("10", "20", "50", "100"))
        await { picked.ifEmpty { null } }
        // With no current value, the last entry, 100, is picked.
        assertEquals("100", picked)
        // 20 is in the list and is kept. An empty value picks the first entry, 10. The value 77 is
        // not in the list and gives 100.
        for ((asked, got) in listOf("20" to "20", "" to "10", "77" to "100")) {
            lever.setCurrentValue(asked)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(got, picked)
        }

        val range = RangeView(app).apply { min = 10; max = 30; step = 10; value = 20 }
        // Starting from 20 with a step of 10, the first press gives 30 and the next two stay at
        // the max.
        repeat(3) { range.findViewById<View>(R.id.btn_plus).performClick() }
        assertEquals(30, range.value)
        // Five presses go 30, 20, 10 and then stay at the min of 10.
        repeat(5) { range.findViewById<View>(R.id.btn_sub).performClick() }
        assertEquals(10, range.value)
    }

    @Test
    fun profitBreakEvenAndTakeProfitPricesAgreeWithTheStandIn() {
        val id = open(sp = "50").optJSONObject("retData")!!.optString("id")
        open(bs = "1")
        // The two orders come back in opening order: the bs 2 order first, then the bs 1 order.
        val (long, short) = RetrofitManager.model.onAllOrders("1").get().retData.toOrderList()
        // Break-even sits above the opening price for the long and below it for the short.
        assertTrue(long.breakEvenPrice.toDouble() > long.openprice && short.breakEvenPrice.toDouble() < short.openprice)
        // The server's take-profit price must match the app's Calc within 1.0 for a 50%
        // take-profit.
        assertEquals(long.spprice, Calc.calcTakeProfitPrice(true, long.openprice, 50, 10, 0.0).toDouble(), 1.0)
        RetrofitManager.model.closeOrder(id).filterApiError().get()
        val closed = history().single()
        // calcProfitAndLoss gives hundredths, so dividing by 100 compares it with pl within about
        // a cent.
        val pl = Calc.calcProfitAndLoss(closed.close_price_e2!!.toDouble(), long, false, false).toDouble() / 100
        assertEquals(closed.pl, pl, 0.011)
    }

    @Test
    fun wrongOrdersAreRefusedWithTheirMessages() {
        // A stop-loss of 95 is above the 90% limit, and a take-profit of 5 is below the 10% limit.
        assertEquals("止损比例须在10%-90%之间", refusal(order(sl = "95")))
        assertEquals("止盈比例须在10%-300%之间", refusal(order(sp = "5")))
        // An amount of 99 is not one of the amounts on offer.
        assertEquals("请选择交易金额", refusal(order(amount = "99")))
        // Ten orders of 1000 use up the whole 10000 balance, so a further order of 100 is refused.
        repeat(10) { order(amount = "1000").filterApiError().get() }
        assertEquals(0.0, RetrofitManager.model.getLeftMoney().get().retData.balance, 0.001)
        assertEquals("余额不足", refusal(order()))
        val id = orders()[0].id
        // Market orders are already filled, so cancelling one as a limit order is refused. A
        // take-profit of 301 is above the 300% limit.
        assertEquals("订单已成交，无法撤单", refusal(RetrofitManager.model.closeLimitOrder(id)))
        assertEquals("止盈比例须在10%-300%之间", refusal(RetrofitManager.model.setRatio(id, "301", "0")))
        // A limit price of 10 is far more than 5% away from the current price.
        assertEquals("设置价格幅度不能超过现价5%", refusal(RetrofitManager.model.createLimitOrder("10", "1", "2", "10", "0", "0", "", "1", "", "2", "BTC")))
    }
}
