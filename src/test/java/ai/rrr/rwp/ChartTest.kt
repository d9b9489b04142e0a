/*
 * Drives the chart, funding-rate, trade-position and up/down-guess screens of the home and trade
 * modules under Robolectric with native graphics, checking them against a local BackendServer.
 * Each test first connects the quote WebSocket, hosted in a throwaway activity, and then the trade
 * socket, and waits for data on both. It then opens a screen and polls the looper until that
 * screen's data has arrived. Where it can, it compares what the screen holds with a fresh blocking
 * query to the same backend, run on another thread while the main looper keeps being idled. One
 * test instead checks the indicator maths on hand-made candles without any screen, and some tests
 * save screenshots as PNG files.
 */
package ai.rrr.rwp

import ai.rrr.rwp.chart.charts.KDJ
import ai.rrr.rwp.chart.charts.KDJQuotaChart
import ai.rrr.rwp.chart.charts.KLineAndQuotaChart
import ai.rrr.rwp.chart.charts.MACDQuotaChart
import ai.rrr.rwp.chart.charts.calcRsi
import ai.rrr.rwp.chart.charts.mountBoll
import ai.rrr.rwp.chart.charts.mountKdj
import ai.rrr.rwp.chart.charts.mountMacd
import ai.rrr.rwp.chart.charts.BOLL
import ai.rrr.rwp.chart.charts.DATA_KEY_BOLL_ENTRY
import ai.rrr.rwp.chart.charts.DATA_KEY_KDJ_ENTRY
import ai.rrr.rwp.chart.charts.DATA_KEY_MACD_ENTRY
import ai.rrr.rwp.chart.charts.MACD
import ai.rrr.rwp.chart.charts.ProfitLossTimeShareChart
import ai.rrr.rwp.chart.fragments.ChartFragment
import ai.rrr.rwp.chart.fragments.KLineChartFragment
import ai.rrr.rwp.chart.fragments.ProfitLossChartFragment
import ai.rrr.rwp.chart.fragments.ZDKLineChartFragment
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.widget.ChartQuoteView
import ai.rrr.rwp.chart.widget.QuotaType
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.GuessHistoryItemModel
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.model.BuyAndSell
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.TradeDetail
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.PriceEvent
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.NotFoundActivity
import ai.rrr.rwp.ui.widget.BottomBarView
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rwp.fund.export.MoneyCenter
import rwp.home.ChartActivity
import rwp.home.GuessActivity
import rwp.home.R
import rwp.home.RateActivity
import rwp.home.TradeFragment
import rwp.trade.export.EXTRA_BUY_DIR
import rwp.trade.internal.activity.BuyActivity
import rwp.trade.internal.activity.TransactionDetailsActivity
import rwp.trade.internal.fragment.CouponBuyFragment
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.internal.connectSocket
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.util.Locale
import kotlin.concurrent.thread

/** Jobs 22-24: the chart screen, the funding rate screen and the up/down guess, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
class ChartTest {
    /**
     * Started before each test and stopped after it.
     */
    private val backend = BackendServer()
    /**
     * Holds the activity the quote WebSocket was connected with, so tearDown can close it. It
     * stays null in tests that never call connect.
     */
    private var quoteHost: ActivityController<NotFoundActivity>? = null

    @Before
    fun setUp() {
        // Resets routing state, so nothing set by an earlier test reaches this one.
        Routes.reset(RuntimeEnvironment.getApplication())
        backend.start()
        // Initialises the user module; tests that need a user log in themselves.
        UserService.get()
    }

    @After
    fun tearDown() {
        // Closes the quote host activity first, then the trade socket, then the backend; the order
        // runs opposite to how they were set up.
        quoteHost?.pause()?.stop()?.destroy()
        TradeClient.disconnect()
        backend.stop()
    }

    /** A blocking call off the main looper (the app's answers are observed on it), idling it meanwhile. */
    private fun <T> sync(block: () -> T): T {
        // The result, or the exception, of the block is captured inside the worker thread and
        // rethrown on the test thread by getOrThrow.
        var r: Result<T>? = null
        val t = thread { r = runCatching(block) }
        // Keeps idling the main looper until the worker thread ends; await gives up after its 100
        // tries.
        await { if (t.isAlive) null else true }
        return r!!.getOrThrow()
    }

    /**
     * Records the most recent PriceEvent posted on the default EventBus; connect uses it to know
     * that quotes are arriving.
     */
    class PriceListener {
        var price: PriceEvent? = null

        @Subscribe
        fun onPrice(event: PriceEvent) {
            price = event
        }
    }

    /** The quote WebSocket as the main screen opens it, and the trading socket as the user's (a visitor's when none is logged in). */
    private fun connect() {
        val listener = PriceListener()
        EventBus.getDefault().register(listener)
        // WSClient is initialised before it connects, and it connects with the host activity
        // below.
        WSClient.init()
        quoteHost = Robolectric.buildActivity(NotFoundActivity::class.java).setup()
        WSClient.connect(quoteHost!!.get())
        // Waits for the first price event, which proves the quote connection is live.
        await { listener.price }
        // The listener is removed as soon as the first price arrives, so it is not left registered
        // on the EventBus.
        EventBus.getDefault().unregister(listener)
        // Connects the trade socket with the current user, which is null when the test has not
        // logged in.
        connectSocket(UserService.get().user)
        await { if (TradeClient.isConnected) true else null }
    }

    private fun kLines(activity: Activity, ktype: String): KLineAndQuotaChart {
        // The chart screen holds one ChartFragment, which has one KLineChartFragment per period;
        // the one wanted is picked by its ktype argument.
        val charts = (activity as ChartActivity).supportFragmentManager.fragments.filterIsInstance<ChartFragment>().first()
        val fragment = charts.childFragmentManager.fragments.filterIsInstance<KLineChartFragment>()
                .first { it.arguments?.getString("ktype") == ktype }
        return fragment.view!!.findViewById(R.id.chart_candle)
    }

    /**
     * The one-minute tab must hold the last DEFAULT_CANDLE_COUNT candles the backend serves, with
     * correct MA5, one chart entry per candle and 60 s spacing. The five-minute tab is spaced 300
     * s. Switching the indicator to KDJ hides MACD. The header, the candles and the trade list
     * agree on the price.
     */
    @Test
    fun theChartScreenHoldsTheCandlesItWasSentAndSwitchesPeriodAndIndicator() {
        connect()
        val activity = Robolectric.buildActivity(ChartActivity::class.java).setup().visible().get()
        val tabs = activity.findViewById<TabLayout>(R.id.chart_tab_layout)
        // Tab 1 of the period tabs holds the one-minute K-lines; tab 2, selected later, holds the
        // five-minute ones.
        tabs.getTabAt(1)!!.select()
        val minutes = kLines(activity, "1")
        // Waits until the screen has the full count of one-minute candles.
        await { if (minutes.klines.size == ChartFragment.DEFAULT_CANDLE_COUNT) true else null }
        // Asks for the same candles again over HTTP and indexes them by tradeTime, so they can be
        // matched one for one.
        val sent = sync { RetrofitManager.trade.getMink(JSONObject().put("symbol", "btc").put("ktype", "1")
                .put("count", ChartFragment.DEFAULT_CANDLE_COUNT).toString()).blockingFirst() }.info!!.datas!!
                .associateBy { it.tradeTime }
        // The last candle is still forming, so its close can differ from the fresh query; it is
        // left out.
        val held = minutes.klines.dropLast(1)
        // The stand-in's minute may have turned since: all but the first of the held candles are in its answer.
        assertTrue(held.count { sent[it.tradeTime]?.run { Math.abs(close - it.close) < 0.005 } == true } >= held.size - 1)
        // MA5 of each candle is the mean of the five closes that end at it.
        held.drop(4).forEachIndexed { i, line -> assertEquals(held.subList(i, i + 5).map { it.close }.average(), line.ma5, 0.02) }
        // The main data set has one more entry than held: one per candle, including the forming
        // one that was dropped.
        assertEquals(held.size, minutes.chart_main.getFirstDataSet()!!.entryCount - 1)
        // Candle times are in seconds: 60 between one-minute candles, and 300 between five-minute
        // ones below.
        assertTrue(held.zipWithNext().all { (a, b) -> b.tradeTime - a.tradeTime == 60 })

        tabs.getTabAt(2)!!.select()
        val fives = kLines(activity, "5")
        await { if (fives.klines.size > 0) true else null }
        assertTrue(fives.klines.zipWithNext().all { (a, b) -> b.tradeTime - a.tradeTime == 300 })

        val quotaTabs = minutes.findViewById<TabLayout>(R.id.chart_quota_tab)
        assertTrue(minutes.getQuotaViewByQuotaType(QuotaType.MACD) is MACDQuotaChart)
        // MACD is the indicator shown before any tab is chosen.
        assertEquals(View.VISIBLE, minutes.getQuotaViewByQuotaType(QuotaType.MACD).visibility)
        (0 until quotaTabs.tabCount).map { quotaTabs.getTabAt(it)!! }.first { it.tag == QuotaType.KDJ }.select()
        // The indicator switch is posted to the looper, so it is run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(QuotaType.KDJ, minutes.currentQuotaType)
        assertEquals(View.GONE, minutes.getQuotaViewByQuotaType(QuotaType.MACD).visibility)
        val kdj = minutes.getQuotaViewByQuotaType(QuotaType.KDJ) as KDJQuotaChart
        assertEquals(View.VISIBLE, kdj.visibility)
        // KDJ has an entry for at least every candle held.
        assertTrue(kdj.data.entryCount >= held.size)

        // The quote, the buyers' share and the latest trades.
        await { activity.findViewById<ChartQuoteView>(R.id.chart_quote_view).quote }
        assertTrue(await { activity.findViewById<TextView>(R.id.tv_today_profit_scale).text.toString().ifEmpty { null } }.endsWith("%用户买涨"))
        // The latest-trades list holds 20 rows once it has loaded.
        assertEquals(20, await { activity.findViewById<RecyclerView>(R.id.rc_flow).adapter!!.itemCount.takeIf { it > 0 } })
        // The header (13001 quote), the candles (1002 lines) and the latest trade (17005) show one price.
        val px = activity.findViewById<TextView>(R.id.tv_latest_px).text.toString().toDouble()
        // The header shows the price itself, while candle closes and trade prices are in
        // hundredths. Both are divided by 100 and must agree within 1 %.
        assertEquals(px, minutes.klines.last().close / 100, px * 0.01)
        assertEquals(px, trades(activity.findViewById(R.id.rc_flow))[0].price / 100.0, px * 0.01)
        // Clearing the quote must also empty the price field.
        activity.findViewById<ChartQuoteView>(R.id.chart_quote_view).quote = null
        assertEquals("", activity.findViewById<TextView>(R.id.tv_latest_px).text.toString())
        // Saves a screenshot of the whole screen before the tab is switched.
        save(activity.window.decorView, "ChartActivity")
        // A visitor's 指标 tab shows the sign-in prompt over an empty chart.
        activity.findViewById<View>(R.id.chart_tab_zd).performClick()
        // The 指标 tab adds a ZDKLineChartFragment next to the period fragments inside the same
        // ChartFragment.
        val zd = activity.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().first()
                .childFragmentManager.fragments.filterIsInstance<ZDKLineChartFragment>().single().view!!
        // For a visitor, the sign-in panel is shown over a chart with no candles.
        assertEquals(View.VISIBLE, zd.findViewById<View>(R.id.chart_rl_zd).visibility)
        assertTrue(zd.findViewById<KLineAndQuotaChart>(R.id.chart_candle).klines.isEmpty())
        // The chart screen opens again on the tab it was left on.
        val again = Robolectric.buildActivity(ChartActivity::class.java).setup().get().findViewById<TabLayout>(R.id.chart_tab_layout)
        // The 指标 tab is the last tab, so a chart screen opened afresh must select tabCount − 1.
        assertEquals(again.tabCount - 1, again.selectedTabPosition)
    }

    /**
     * Casts the adapter to read its rows as TradeDetail; the rows are not checked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun trades(list: RecyclerView) = (list.adapter as BaseQuickAdapter<TradeDetail, *>).data

    /**
     * Logged in, the 指标 chart shows index signals on 4-hour candles, the details list matches a
     * fresh query, and the coupon buy page draws the profit-and-loss line from the minute closes
     * under a take-profit price.
     */
    @Test
    fun theZdKLinesTradeDetailsAndProfitLossChartShowTheStandInsData() {
        // Logs in first, so connect opens the trade socket as this user rather than as a visitor.
        sync { Routes.login() }
        connect()
        val activity = Robolectric.buildActivity(ChartActivity::class.java).setup().visible().get()
        // The 指标 label opens the K-lines with index signals: a signal marks each crossing of MA5 and MA10.
        activity.findViewById<View>(R.id.chart_tab_zd).performClick()
        val charts = activity.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().first()
        val zd = charts.childFragmentManager.fragments.filterIsInstance<ZDKLineChartFragment>().single()
        val candles = zd.view!!.findViewById<KLineAndQuotaChart>(R.id.chart_candle)
        await { if (candles.klines.isNotEmpty()) true else null }
        // 240 × 60 = 14400 s between candles, that is 4 hours.
        assertTrue(candles.klines.zipWithNext().all { (a, b) -> b.tradeTime - a.tradeTime == 240 * 60 })
        // The last candle is still forming: its averages may have moved between the two requests.
        val signalled = candles.klines.dropLast(1).filter { it.indexSignal != null }
        // At least one signal is required, so the check below cannot pass vacuously.
        assertTrue(signalled.isNotEmpty())
        // A signal's price is its candle's close, and it points up exactly when MA5 is above MA10
        // on that candle.
        signalled.forEach { assertEquals(it.close, it.indexSignal!!.price, 0.0); assertEquals(it.ma5 > it.ma10, it.indexSignal!!.isUp()) }
        // Logged in, neither the sign-in panel nor the end-of-trial panel is shown.
        assertEquals(View.GONE, zd.view!!.findViewById<View>(R.id.chart_rl_zd).visibility)
        assertEquals(View.GONE, zd.view!!.findViewById<View>(R.id.chart_zd_try_end).visibility)
        save(activity.window.decorView, "ChartActivity-ZD")

        // 更多 opens the trade details, 20 to a page, as the stand-in lists them.
        activity.findViewById<View>(R.id.btn_more).performClick()
        // Drains started intents until one for the details screen appears.
        val intent = await { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == TransactionDetailsActivity::class.java.name } }
        val details = Robolectric.buildActivity(TransactionDetailsActivity::class.java, intent).setup().visible().get()
        val list = details.findViewById<RecyclerView>(R.id.rc_view)
        await { if (list.adapter!!.itemCount == 20) true else null }
        // Queries the same first page of 20 over the trade socket, off the main thread.
        val sent = sync { TradeClient.api.getTradeDetail(JSONObject().put("page", "1").put("count", "20")).blockingFirst() }.info!!.datas!!
        // The list may have moved on by one trade between the two queries, so 19 matches are
        // enough.
        assertTrue(trades(list).count { row -> sent.any { it == row } } >= 19)
        val first = await { list.getChildAt(0) }
        // Prices are kept in hundredths and shown with two decimals, formatted with Locale.ROOT so
        // the decimal mark is a dot.
        assertEquals(String.format(Locale.ROOT, "%.2f", trades(list)[0].price / 100.0), first.findViewById<TextView>(R.id.tv_price).text.toString())
        // bsflag 2 is shown with the buy_long label, and any other value with buy_short.
        assertEquals(details.getString(if (trades(list)[0].bsflag == 2) R.string.buy_long else R.string.buy_short),
                first.findViewById<TextView>(R.id.tv_label).text.toString())

        // The coupon buy page draws the profit-and-loss line from the 1001 minute lines, with the take-profit price above it.
        sync { RetrofitManager.model.sendCoupon("reg").blockingFirst() }
        // Opens the buy screen with index 1 and buy direction 2, after the coupon request above
        // has run.
        val buy = Robolectric.buildActivity(BuyActivity::class.java, Intent().putExtra("index", 1).putExtra(EXTRA_BUY_DIR, 2)).setup().visible().get()
        val coupon = buy.supportFragmentManager.fragments.filterIsInstance<CouponBuyFragment>().single()
        val line = coupon.childFragmentManager.fragments.filterIsInstance<ProfitLossChartFragment>().single()
                .view!!.findViewById<ProfitLossTimeShareChart>(R.id.chart_time_share)
        // Waits until the profit-and-loss chart has drawn at least one point.
        await { line.getFirstDataSet()?.entryCount?.takeIf { it > 0 } }
        // Fetches the last 100 one-minute closes and maps them by tradeTime, so chart points can
        // be matched by their time.
        val closes = sync { RetrofitManager.trade.getMink(JSONObject().put("symbol", "btc").put("ktype", "1").put("count", 100).toString()).blockingFirst() }
                .info!!.datas!!.associate { it.tradeTime to it.close }
        // Only points whose time appears in the fresh query are compared, and the last one is
        // dropped because it is still forming.
        val held = line.getFirstDataSet()!!.values.filter { closes.containsKey(it.time) }.dropLast(1)
        // At least 90 of the 100 minutes must match.
        assertTrue(held.size >= 90)
        // Chart y values and closes are both in hundredths, so 0.5 is half a hundredth.
        held.forEach { assertEquals(closes[it.time]!!, it.y.toDouble(), 0.5) }
        val takeProfit = await { line.takeProfitLineData }.formatPrice.toDouble()
        // y is in hundredths, so it is divided by 100 to compare with the take-profit price, which
        // formatPrice shows as a plain price.
        val last = held.last().y / 100.0
        // The take-profit line must lie above the last close and below one and a half times it.
        assertTrue("$takeProfit over $last", takeProfit > last && takeProfit < last * 1.5)
    }

    /**
     * Builds a candle from a close; high, low and previous close default to the close, so a candle
     * built with no other values has no range and no change.
     */
    private fun line(close: Double, high: Double = close, low: Double = close, preClose: Double = close) =
            KLine(0, 0.0, close, preClose, high, low, preClose, 0.0, 0.0, 0.0)

    /**
     * A position just opened must show its open price, and a current price from the live quote
     * within 1 % of it.
     */
    @Test
    fun theTradeTabShowsAPositionAtTheLivePrice() {
        sync { Routes.login() }
        connect()
        // Places an order over HTTP before the main screen opens, so the trading tab has a
        // position to show.
        sync { RetrofitManager.model.createOrder("10", "1", "2", "100", "0", "0", "", "", "2", "BTC").blockingFirst() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The trading tab is chosen through the bottom bar, as a user would tap it.
        main.findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_trading)
        val trade = main.supportFragmentManager.fragments.filterIsInstance<TradeFragment>().single()
        // Opens the list of open positions.
        trade.view!!.findViewById<View>(R.id.rl_order_handle).performClick()
        // The page's current price comes from the 1013 pushes, the open price from the order (hundredths).
        val page = await { trade.view!!.findViewById<ViewPager>(R.id.view_pager).getChildAt(0)
                ?.takeIf { it.findViewById<TextView>(R.id.tv_money).text.isNotEmpty() } }
        // Open and current price are read as plain numbers; with the order just placed they may
        // differ by at most 1 %.
        val open = page.findViewById<TextView>(R.id.tv_openprice).text.toString().toDouble()
        assertEquals(open, page.findViewById<TextView>(R.id.tv_money).text.toString().toDouble(), open * 0.01)
    }

    /**
     * Checks MACD, BOLL, KDJ and RSI against values worked out by hand on small candle lists, and
     * the buyers' and sellers' shares.
     */
    @Test
    fun indicatorsFromKnownCandles() {
        // MACD: EMA12 and EMA26 start at the first close; 10 then 23 gives EMA12 12, EMA26 296/27.
        val macd = mountMacd(listOf(line(10.0), line(23.0)))[1].data[DATA_KEY_MACD_ENTRY] as MACD
        // EMA12 = 10 + 13 × 2/13 = 12 and EMA26 = 10 + 13 × 2/27 = 296/27 ≈ 10.963, so DIF ≈
        // 1.037.
        val dif = 12f - 296f / 27
        assertEquals(dif, macd.dif, 1e-4f)
        // DEA starts at 0 and takes 2/10 of DIF at each step; the histogram is twice DIF minus
        // DEA.
        assertEquals(dif * 0.2f, macd.dea, 1e-4f)
        assertEquals((dif - dif * 0.2f) * 2, macd.macd, 1e-4f)
        // BOLL(20) over closes 1..20: MB is the mean of the 19 closes before the last (10), MD 5.766.
        val boll = (1..20).map { line(it.toDouble()) }.mountBoll().map { it.data[DATA_KEY_BOLL_ENTRY] as BOLL }
        // Index 18 has only 19 candles behind it, short of the 20-candle window, so its bands are
        // all zero.
        assertEquals(BOLL(0f, 0f, 0f), boll[18])
        assertEquals(10f, boll[19].mb, 1e-4f)
        // 33.25 is the population variance of the 20 closes 1..20, (20² − 1)/12, so the bands are
        // 10 ± 2 × 5.766, that is 21.53 and −1.53.
        assertEquals(10f + 2 * Math.sqrt(33.25).toFloat(), boll[19].up, 1e-3f)
        assertEquals(10f - 2 * Math.sqrt(33.25).toFloat(), boll[19].dn, 1e-3f)
        // KDJ(9,3,3): a close at the window's high gives RSV 100, K 200/3, D 500/9.
        val kdj = listOf(line(10.0, 10.0, 9.0)).mountKdj()[0].data[DATA_KEY_KDJ_ENTRY] as KDJ
        // K starts from 50: K = 2/3 × 50 + 1/3 × 100 = 200/3, and D = 2/3 × 50 + 1/3 × 200/3 =
        // 500/9.
        assertEquals(200f / 3, kdj.k, 1e-3f)
        assertEquals(500f / 9, kdj.d, 1e-3f)
        // J = 3K − 2D = 200 − 1000/9 ≈ 88.89.
        assertEquals(3 * 200f / 3 - 2 * 500f / 9, kdj.j, 1e-3f)
        // RSI(6): gains 6 and losses 3 in the window give RS 2 and RSI 66.67; no window yet gives 0.
        val moves = listOf(2.0, -1.0, 2.0, -1.0, 2.0, -1.0).map { line(10 + it, preClose = 10.0) }
        // Each candle moves from a previous close of 10, by +2 or −1 in turn.
        val rsi = moves.calcRsi(6)
        // Index 4 has only five moves, one short of the window of 6, so its RSI is 0.
        assertEquals(0f, rsi[4])
        // Gains 3 × 2 = 6 and losses 3 × 1 = 3 give RS 2, so RSI = 100 − 100/3 = 66.67.
        assertEquals(200f / 3, rsi[5], 1e-3f)
        // A window of gains only gives RSI 100.
        assertEquals(100f, List(6) { line(11.0, preClose = 10.0) }.calcRsi(6)[5], 1e-3f)
        // The chart's buyers' and sellers' shares are whole percentages that add up to 100.
        assertEquals(listOf(58, 42, 93, 7), listOf(BuyAndSell(58, 42), BuyAndSell(93, 7)).flatMap { listOf(it.getSellPercentage(), it.getBuyPercentage()) })
    }

    /**
     * The funding-rate screen shows the current rate as in the newest history entry, a countdown
     * within the 8-hour block, the buyers' share, the full history and 20 orders. A tap shows when
     * the current rate took effect.
     */
    @Test
    fun theRateScreenShowsTheRatesCountdownOrdersAndHistory() {
        sync { Routes.login() }
        connect()
        val activity = Robolectric.buildActivity(RateActivity::class.java).setup().visible().get()
        // Takes the rate history over HTTP; entry 0 is the rate now in force.
        val history = sync { RetrofitManager.model.getRateHistory("BTC").blockingFirst() }.retData!!
        // rate_e6 ÷ 10000 with 4 decimals and rounding mode 4 (HALF_UP) gives the percentage. For
        // example, 100 becomes 0.0100%.
        val current = BigDecimal(history[0].rate_e6!!).divide(BigDecimal(10000.0), 4, 4).toPlainString() + "%"
        assertEquals(current, await { activity.findViewById<TextView>(R.id.tv_dqfl_txt).text.toString().takeIf { it.endsWith("%") } })
        assertTrue(activity.findViewById<TextView>(R.id.tv_ycfl_txt).text.endsWith("%"))
        val countdown = await { activity.findViewById<TextView>(R.id.tv_fyjs).text.toString().takeIf { it.endsWith("秒") } }
        // Blocks are 8 hours long, so the hours left run from 0 to 7.
        assertTrue(countdown, Regex("[0-7]时\\d+分\\d+秒").matches(countdown))
        assertTrue(activity.findViewById<TextView>(R.id.tv_today_profit_scale).text.startsWith("买涨 "))
        // The history list holds every entry of the query made above.
        assertEquals(history.size, await { activity.findViewById<RecyclerView>(R.id.rc_view).adapter!!.itemCount.takeIf { it > 0 } })
        assertEquals(20, await { activity.findViewById<RecyclerView>(R.id.rc_views).adapter!!.itemCount.takeIf { it > 0 } })

        // The rate now in force is the one set at the start of this 8-hour block (0, 8 or 16 o'clock).
        activity.findViewById<View>(R.id.tv_dqfl).performClick()
        // The dialog is read through the activity's own mDialog field.
        val text = activity.mDialog!!.mDialog!!.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(text, Regex("\\d{4}-\\d\\d-\\d\\d (00|08|16):00:00\\(北京\\).*").matches(text))
    }

    /**
     * Opens the guess screen for a logged-in user, waits until its options have loaded, and then
     * sets the balance the screen checks.
     */
    private fun guessScreen(balance: Double): GuessActivity {
        sync { Routes.login() }
        val activity = Robolectric.buildActivity(GuessActivity::class.java).setup().visible().get()
        // A non-empty lever value means the screen's first request has been answered.
        await { if (activity.mLeverValue.isNotEmpty()) true else null }
        // Runs the screen's remaining start-up answers before the balance is set, so none of them
        // arrive later and overwrite it.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        // The balance to guess from, as the screen's /transaction/left-money call hands it to MoneyCenter.
        MoneyCenter.init(balance, 0.0, 0.0, 0.0)
        return activity
    }

    /**
     * Presses the buy button, reads the confirmation dialog's message, and then affirms it. The
     * message is returned for the caller to check.
     */
    private fun confirm(activity: GuessActivity, button: Int): String {
        activity.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        dialog.findViewById<View>(R.id.btn_affirm).performClick()
        return text
    }

    /**
     * The first page of the user's guess history, queried off the main thread.
     */
    private fun guesses() = sync { RetrofitManager.model.getGuessHistory(1).blockingFirst() }.retData!!.list!!

    /**
     * A guess of 50 USDT on five minutes, made with the up button, must show an 85 % payout and be
     * confirmed with those values. It must be stored with amount 5000 in hundredths and an end
     * time 300 s after its open, shown on the screen's second page, and be the user's only guess.
     */
    @Test
    fun aGuessIsPlacedForTheChosenPeriodAndAmountAndListed() {
        val activity = guessScreen(10000.0)
        // The period and amount are chosen by the radio groups' text values.
        activity.findViewById<rwp.trade.internal.widget.MoneyRadioGroup>(R.id.rg_cycle).setCurrentValue("5分钟")
        activity.findViewById<rwp.trade.internal.widget.MoneyRadioGroup>(R.id.rg_money).setCurrentValue("50")
        assertEquals("猜对收益率85%", activity.findViewById<TextView>(R.id.tv_rate).text.toString())
        val message = confirm(activity, R.id.btn_buy_up)
        assertTrue(message, message.contains("周期:5分钟") && message.contains("金额:50USDT") && message.contains("猜对收益率:85%"))
        val row = await { (activity.findViewById<RecyclerView>(R.id.rc_view).adapter as BaseQuickAdapter<*, *>).data.firstOrNull() } as GuessHistoryItemModel
        // The up button stores bs_flag 2.
        assertEquals(2, row.bs_flag)
        assertEquals("5", row.period)
        // open_amount_e2 is the amount in hundredths: 50 × 100 = 5000.
        assertEquals(5000.0, row.open_amount_e2!!, 0.0)
        assertEquals(3, row.close_type)
        // Five minutes is 300 s between the open and end times.
        assertEquals(300L, row.end_time!! - row.open_time!!)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.page_2).visibility)
        // The backend holds exactly this one guess.
        assertEquals(1, guesses().size)
    }

    /**
     * With a balance of 5, the guess must be refused in the app with a toast, and no request sent.
     */
    @Test
    fun aGuessAboveTheBalanceIsStoppedBeforeTheRequest() {
        // The balance is set low enough that the screen's chosen amount is over it.
        val activity = guessScreen(5.0)
        confirm(activity, R.id.btn_buy_down)
        // The refusal toast is posted, so the looper is run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.balance_not_enough), ShadowToast.getTextOfLatestToast())
        // Gives any request that was sent time to reach the backend before its history is queried.
        Thread.sleep(300)
        assertTrue(guesses().isEmpty())
    }

    /**
     * Draws the laid-out view into a bitmap of its own size and writes it as a PNG under
     * target/screens.
     */
    private fun save(view: View, name: String) {
        // createBitmap throws on a width or height of 0, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Makes the folder if needed; an existing file of the same name is overwritten.
        File("target/screens").mkdirs()
        FileOutputStream(File("target/screens/$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
