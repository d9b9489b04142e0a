/*
 * Opens the simulated-trading shell as a user does, from MainActivity's trade tab. It checks the
 * shell's layout and its way back, and a simulated order that is placed on screen, closed through
 * the API and then shown in the simulated history. Each test starts with a reset router, a fresh
 * backend and a logged-in user. Calls go through Routes' get(), which idles the main looper on
 * this thread until the answer comes. The app's started activities are not launched, so each one
 * is taken from the queue of started intents and built here.
 */
package ai.rrr.rwp

import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.SimulationMainActivity
import ai.rrr.rwp.ui.widget.BottomBarView
import ai.rrr.rwp.base.BaseFragment
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.widget.ImageButton
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertNull
import rwp.trade.export.ROUTE_TRADE_SIMHISTORY
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.BackendServer
import io.reactivex.Flowable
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
import rwp.home.SimulationTradeFragment
import rwp.home.TradeFragment
import rwp.trade.internal.activity.SimulationBuyActivity
import rwp.trade.internal.activity.SimulationTradeHistoryActivity
import rwp.trade.internal.fragment.USDTBuyFragment

/** Jobs 6 and 25: the simulation shell from the trade tab, simulated orders and their history. */
@RunWith(RobolectricTestRunner::class)
class SimulationTest {
    /**
     * Read on each use, as Robolectric gives each test a new Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()

    @Before
    fun setUp() {
        Routes.reset(app)
        backend.start()
        // Logs in on the test thread, where Routes' await idles the main looper itself.
        Routes.login()
    }

    @After
    fun tearDown() {
        TradeClient.disconnect()
        backend.stop()
    }

    /**
     * Drains started intents until one names the class, dropping the others; with no match the
     * poll yields null and repeats, timing out after about ten seconds.
     */
    private fun started(name: String) = await {
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == name }
    }

    /**
     * Lists orders of kind "3", the value the simulated order carries in coupon_type.
     */
    private fun simulatedOrders() = RetrofitManager.model.onAllOrders("3").get().retData.list

    /** The simulation shell as the trade tab's simulation button opens it. */
    private fun simulationTab(): SimulationTradeFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_trading)
        // Waits until the app config has loaded before the simulation button is pressed.
        await { AppConfigHelper.spend?.let { AppConfigHelper.getConfig(app) } }
        val trade = main.supportFragmentManager.fragments.filterIsInstance<TradeFragment>().single()
        trade.view!!.findViewById<View>(R.id.btn_simulation).performClick()
        val intent = started(SimulationMainActivity::class.java.name)
        val shell = Robolectric.buildActivity(SimulationMainActivity::class.java, intent).setup().get()
        // Waits until exactly one fragment is visible; that fragment is returned as the trade tab.
        await { shell.supportFragmentManager.fragments.singleOrNull { it.isVisible } }
        return shell.supportFragmentManager.fragments.single { it.isVisible } as SimulationTradeFragment
    }

    @Test
    fun theSimulationShellOpensOnTheSimulatedTradeTab() {
        val tab = simulationTab()
        // The visible fragment must be the one added under the trade tag, with its buy-long button
        // shown.
        assertEquals(SimulationMainActivity.TAG_TRADE, tab.tag)
        assertTrue(tab.view!!.findViewById<View>(R.id.sb_buy_long).isShown)
        // The trade tab is the only one the shell opens: its layout is the container alone, with no tab bar.
        val shell = tab.activity!!
        assertNull(shell.findViewById<View>(R.id.bottom_bar))
        assertEquals(listOf(tab), shell.supportFragmentManager.fragments.filterIsInstance<BaseFragment>())
        // Its toolbar leads back to the real trading shell.
        val toolbar = tab.view!!.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        // Pressing the toolbar's single image button must start MainActivity and finish the shell.
        started(MainActivity::class.java.name)
        assertTrue(shell.isFinishing)
    }

    @Test
    fun aSimulatedOrderIsBoughtListedClosedAndRecorded() {
        val tab = simulationTab()
        tab.view!!.findViewById<View>(R.id.sb_buy_short).performClick()
        val buy = Robolectric.buildActivity(SimulationBuyActivity::class.java, started(SimulationBuyActivity::class.java.name)).setup().get()
        val fragment = buy.supportFragmentManager.fragments.filterIsInstance<USDTBuyFragment>().single()
        await { fragment.view?.findViewById<View>(R.id.btn_submit) }.performClick()
        // The risk dialog must be agreed to before confirm places the order; the buy screen
        // finishes afterwards.
        fragment.riskDialog.agreed.isChecked = true
        fragment.riskDialog.confirm.performClick()
        await { if (buy.isFinishing) true else null }

        val order = simulatedOrders().single()
        assertEquals("3" to "1", order.coupon_type to order.bs_flag)
        // The simulated order stays out of the kind "1" list and leaves the balance at 10000.
        assertTrue(RetrofitManager.model.onAllOrders("1").get().retData.list.isEmpty())
        assertEquals(10000.0, RetrofitManager.model.getLeftMoney().get().retData.balance, 0.001)

        tab.view!!.findViewById<View>(R.id.rl_order_handle).performClick()
        // Waits until the order pager has a page.
        await { tab.view!!.findViewById<ViewPager>(R.id.view_pager).getChildAt(0) }

        // Closed through the API rather than the screen, after which no simulated order remains.
        RetrofitManager.model.closeOrder(order.id).filterApiError().get()
        assertTrue(simulatedOrders().isEmpty())
        // The history route is sent through ARouter and the activity it started is built from that
        // intent; its first row must show a manual close.
        ARouter.getInstance().build(ROUTE_TRADE_SIMHISTORY).navigation()
        val history = Robolectric.buildActivity(SimulationTradeHistoryActivity::class.java, started(SimulationTradeHistoryActivity::class.java.name)).setup().get()
        val row = await { history.findViewById<RecyclerView>(R.id.rc_view).getChildAt(0) }
        assertEquals(app.getString(R.string.manual_close), row.findViewById<TextView>(R.id.tv_close_type).text.toString())
    }
}
