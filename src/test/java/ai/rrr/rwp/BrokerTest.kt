/*
 * Drives the app's invitation, agent-centre, partner and copy-trading screens under Robolectric
 * against a local BackendServer, checking what they show and what the backend answers. Each test
 * starts from setUp, which resets routing, starts the backend, logs in over HTTP and connects the
 * trade socket with that login's token. The helpers idle the main looper in small clock steps,
 * because the app's HTTP and socket answers arrive on it. Blocking calls therefore run on another
 * thread while the test thread keeps idling. Trades are written straight into the backend's
 * per-user order lists by reflection, and friends register through the same form endpoints the
 * invitation web page posts to.
 */
package ai.rrr.rwp

import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.NotFoundActivity
import ai.rrr.rwp.ui.activity.ShareActivity
import ai.rrr.rwp.ui.activity.WebActivity
import ai.rrr.rwp.ui.widget.BottomBarView
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rwp.broker.BrokerActivity
import rwp.broker.CashTaskActivity
import rwp.broker.CashTaskCompleteActivity
import rwp.broker.FriendsActivity
import rwp.broker.TransferToAccountActivity
import rwp.fund.export.FundService
import rwp.fund.export.get
import rwp.fund.internal.VerifyAccountDialog
import rwp.tradeplan.StarTradePlanAdapter
import rwp.tradeplan.activity.FollowTradeRuleActivity
import rwp.tradeplan.activity.StarPlanDetailActivity
import rwp.tradeplan.activity.TradeRecordActivity
import rwp.tradeplan.fragment.HasClosePositionFragment
import rwp.tradeplan.fragment.HoldPositionFragment
import rwp.tradeplan.fragment.MyPlanFragment
import rwp.tradeplan.fragment.StarPlanFragment
import rwp.tradeplan.widget.TabBar
import rwp.user.export.UserService
import rwp.user.export.get
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Jobs 33-36: invite friends, the agent centre, the partner pages and copy trading. */
@RunWith(RobolectricTestRunner::class)
class BrokerTest {
    /**
     * Read on each access, so it always yields the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One backend per test instance; setUp starts it and tearDown stops it.
     */
    private val backend = BackendServer()
    /**
     * Set in setUp from the HTTP login; its token signs the socket login, and its uid is used to
     * build invitation links.
     */
    private lateinit var user: User

    @Before
    fun setUp() {
        // Resets routing state before anything in the app is touched, so state left by one test
        // cannot leak into the next.
        Routes.reset(app)
        // The backend must be up before the login below, which is a real HTTP request to it.
        backend.start()
        // Called for its side effect of initialising the user module before the login runs.
        UserService.get()
        // Login is a blocking HTTP call, so it runs through offMain while this thread keeps idling
        // the looper its answer is delivered on.
        user = offMain { Routes.login() }
        // What connectSocket sends for a logged-in user, with the token of the HTTP login.
        val socketLogin = JSONObject().put("deviceid", "111").put("clienttype", 2).put("clientversion", AppUtils.getAppVersionName())
                .put("visit", 0).put("time", System.currentTimeMillis()).put("token", user.token)
        // Both callbacks are empty: success is detected by polling isConnected in the next line,
        // not through this stream.
        TradeClient.connectAndStartWatch(socketLogin).subscribe({}, {})
        // Blocks setUp until the socket reports connected, for up to await's 100 steps; every
        // socket call in the tests relies on this.
        await { if (TradeClient.isConnected) true else null }
    }

    /**
     * Disconnects before stopping the backend, so the socket is closed by the client rather than
     * dropped by a stopped server.
     */
    @After
    fun tearDown() {
        TradeClient.disconnect()
        backend.stop()
    }

    /**
     * Idles the main looper while its clock moves on 50 ms at a time, so that a screen that asks for
     * a new frame at every frame (the plan screens' TabBar sets its items' layout params in a
     * pre-draw listener) is idled for a bounded time instead of until the looper runs empty.
     */
    private fun idle(times: Int = 10) = repeat(times) {
        // The real sleep gives threads off the main looper, such as HTTP callers and the socket
        // reader, time to post their answers before the looper is idled.
        Thread.sleep(50)
        // Moves the looper clock on 50 ms and runs only what falls due within it; the default 10
        // steps make about 500 ms of both wall time and looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /**
     * Polls what() up to 100 times with one idle step between tries, and returns the first
     * non-null result. That is roughly 5 s of wall time and 5 s of looper clock before it throws.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(100) {
            // A null result means not ready yet; any non-null value, even false, ends the wait and
            // is returned.
            what()?.let { return it }
            idle(1)
        }
        throw AssertionError("timed out")
    }

    /** The app's HTTP answers come on the main looper: a blocking call runs on another thread while this one idles it. */
    private fun <T> offMain(call: () -> T): T {
        // A single-thread executor keeps the blocking call off the test thread, which stays free
        // to idle the main looper that the answer needs.
        val f = java.util.concurrent.Executors.newSingleThreadExecutor().submit<T> { call() }
        // f.get() runs only once the future is done; if call threw, get rethrows that failure
        // wrapped in an ExecutionException.
        return await { if (f.isDone) f.get() else null }
    }

    /** The next started activity of the class, skipping others. */
    private fun started(cls: Class<*>): Intent = await {
        // Drains the queue of started intents, discarding those for other classes. The sequence
        // ends at null, so an empty queue returns null and await keeps trying.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
    }

    /**
     * Builds the activity from the captured intent and runs it through create, start, resume and
     * visible, so extras set by the caller reach it.
     */
    private fun <A : AppCompatActivity> open(cls: Class<A>, intent: Intent): A = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Fails with a NullPointerException if v is null, and throws if id is not found in v.
     */
    private fun text(v: View?, id: Int) = v!!.findViewById<TextView>(id).text.toString()

    /**
     * Posts a form straight to the backend's HTTP port, as the invitation web page would,
     * bypassing the app's own client.
     */
    private fun post(path: String, form: String): JSONObject {
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Writes the form body unencoded, so callers must pass values that need no URL escaping;
        // the digits and words used here need none.
        c.outputStream.use { it.write(form.toByteArray()) }
        // Reads the whole body and parses it as one JSON object. An HTTP error status makes
        // inputStream throw instead.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Requests the share URL of the invitation kind for the logged-in user through the app's
     * Retrofit model, off the main thread.
     */
    private fun inviteLink() = offMain { RetrofitManager.model.createShareUrl("invitation", user.uid!!).blockingFirst().retData.url!! }

    /** A friend opens the invitation link and registers there with an SMS code. */
    private fun register(link: String, mobile: String, code: String? = null): JSONObject {
        // Asks the backend for a registration SMS first, so lastSmsCode has a code for this mobile
        // when no code is passed in.
        post("site/send-sms", "type=reg&mobile=$mobile")
        // Only the invite query parameter of the link is forwarded; the rest of the link is not
        // used.
        val invite = Uri.parse(link).getQueryParameter("invite")
        // An explicit code, such as a deliberately wrong one, takes the place of the one the
        // backend sent.
        return post("site/invite-register", "invite=$invite&mobile=$mobile&code=${code ?: backend.lastSmsCode(mobile)}")
    }

    /** A trade of a user, as the trading area keeps it (the trading jobs place them; here they are put in its state). */
    @Suppress("UNCHECKED_CAST")
    private fun trade(mobile: String, fee: Double, closed: Boolean = false) = synchronized(backend) {
        // Reaches the backend's private map of accounts keyed by mobile by reflection; getValue
        // throws if the mobile has no account.
        val users = BackendServer::class.java.getDeclaredField("usersByMobile").apply { isAccessible = true }.get(backend) as Map<String, Any>
        val account = users.getValue(mobile)
        // Each account keeps its trades as mutable maps in a private orders list, which this
        // appends to directly.
        val orders = account.javaClass.getDeclaredField("orders").apply { isAccessible = true }.get(account) as MutableList<MutableMap<String, Any>>
        // Open and close times are in seconds.
        val now = System.currentTimeMillis() / 1000
        // The order id is made from the mobile and the current list size, so repeated calls for
        // one user give distinct ids.
        orders.add(mutableMapOf<String, Any>("orderid" to "T$mobile${orders.size}", "symbol" to "btc", "bsflag" to 2, "openprice" to 30000.0,
                "openamount" to 100.0, "openfee" to fee, "lever" to 10, "opentime" to now).apply {
            // A closed trade gains a close price, a close time and a pl of 10.0. Three such trades
            // give the 30.00 profit checked in the own-plan test.
            if (closed) putAll(mapOf("closeprice" to 30300.0, "closetime" to now, "pl" to 10.0))
        })
    }

    /**
     * The profile page is a tab of the main screen; it is shown by checking its footer item on the
     * bottom bar.
     */
    private fun profileTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the main screen finish its start-up requests before the tab switch.
        idle()
        main.findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_profiel)
        idle()
        return main
    }

    /**
     * Two friends registering through the user's link must show as two grants of 10.00 each, 20.00
     * USDT in all, with their mobiles masked.
     */
    @Test
    fun job33_invitedFriendsShowAsGrantsOnTheShareScreen() {
        profileTab().findViewById<View>(R.id.rl_yq_friend).performClick()
        // The share screen's intent is captured now but opened only after the registrations, so
        // its first load already sees both friends.
        val intent = started(ShareActivity::class.java)
        val link = inviteLink()
        assertEquals(0, register(link, "13700000001").getInt("retCode"))
        assertEquals(0, register(link, "13700000002").getInt("retCode"))
        val share = open(ShareActivity::class.java, intent)
        // The friend count is loaded asynchronously, so the test waits for it to reach 2 before
        // reading the other fields.
        await { text(share.window.decorView, R.id.tv_number).takeIf { it == "2人" } }
        assertEquals("20.00USDT", text(share.window.decorView, R.id.tv_money))
        val rows = (share.findViewById<RecyclerView>(R.id.rc_view).adapter as BaseQuickAdapter<*, *>).data
        // Rows keep registration order, and each mobile is masked to its first three and last four
        // digits.
        assertEquals(listOf("137****0001", "137****0002"), rows.map { (it as ai.rrr.rwp.http.bean.GrantsListModel).phone })
    }

    /**
     * Three registrations complete the first cash task. The notice opened by its push leads to the
     * task list, where the reward is claimed, and then the agent centre sums everything.
     */
    @Test
    fun job34_theAgentCentreShowsFriendsRebatesAndPaysACompletedCashTask() {
        val link = inviteLink()
        for (i in 1..3) register(link, "1370000000$i")
        // One friend's trade with a fee of 2.00 is what the rebate and today's fee below are made
        // from.
        trade("13700000001", 2.0)
        // Three friends complete the first cash task: the push opens its notice, which leads to the task list.
        val notice = open(CashTaskCompleteActivity::class.java, started(CashTaskCompleteActivity::class.java))
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the notice's dialog must close the notice itself.
        assertTrue(notice.isFinishing)
        // The task list is reached only through the intent that the notice started.
        val tasks = open(CashTaskActivity::class.java, started(CashTaskActivity::class.java))
        val list = tasks.findViewById<RecyclerView>(R.id.rc_view)
        // Waits for the first task row to be bound before pressing its button.
        await { list.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.btn).performClick()
        // The success toast is the only sign in the UI that the task money was paid.
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.get_success) } }

        // The agent centre is opened through its route, without a Context of an activity.
        ARouter.getInstance().build("/broker/main").navigation(app)
        // The expected total is 3 × 10.00 + 5.00 + 0.3 × 2.00 = 30.00 + 5.00 + 0.60 = 35.60.
        val centre = open(BrokerActivity::class.java, started(BrokerActivity::class.java)).window.decorView
        // 3 grants of 10.00, 5.00 for the task, 30% of the friend's 2.00 fee.
        await { text(centre, R.id.tv_amount2).takeIf { it == "35.60" } }
        assertEquals("3人", text(centre, R.id.tv_friend_size))
        // Today's fee is the single friend trade's 2.00.
        assertEquals("2.00", text(centre, R.id.tv_today_fee))
        centre.findViewById<View>(R.id.rl_fee).performClick()
        val friends = open(FriendsActivity::class.java, started(FriendsActivity::class.java))
        val adapter = friends.findViewById<RecyclerView>(R.id.rc_view).adapter as BaseQuickAdapter<*, *>
        await { adapter.data.takeIf { it.size == 3 } }
        // The friend list keeps the fee in hundredths: the 2.00 fee of the friend who traded
        // appears as 200, in the first row.
        assertEquals(200, (adapter.data[0] as ai.rrr.rwp.socket.model.Friend).fee)
    }

    /**
     * The partner entry of the profile page opens a web page: the rules on the first press and the
     * partner home on the next.
     */
    @Test
    fun job35_thePartnerEntryShowsTheRulesFirstAndThenThePartnerHome() {
        val main = profileTab()
        main.findViewById<View>(R.id.rl_yq).performClick()
        // The first press must open the rules page.
        assertTrue(started(WebActivity::class.java).getStringExtra("url").endsWith("partnerRule"))
        // A second press on the same entry must lead somewhere else.
        main.findViewById<View>(R.id.rl_yq).performClick()
        val intent = started(WebActivity::class.java)
        assertTrue(intent.getStringExtra("url").endsWith("partnerHome"))
        assertEquals("合伙人", intent.getStringExtra("title"))
    }

    @Test
    fun job36_aUserFollowsAStarPlanSeesItAmongHisPlansAndUnfollows() {
        // The balance the follow dialog checks: the fund module caches it from the app's assets query.
        FundService.get()
        // Triggers the assets query; the fund module fills cachedAccount from its answer, and the
        // follow dialog later checks the balance there.
        TradeClient.api.queryAssets().subscribe({}, {})
        // FundService.get() is called again each try, so the wait ends once the module's cache is
        // filled.
        await { FundService.get().cachedAccount }
        val plans = planScreen()
        // The star-plan list is a child fragment of the copy-trading screen; single fails if there
        // is none or more than one.
        val star = plans.childFragmentManager.fragments.single { it is StarPlanFragment }
        val list = await { star.view?.findViewById<RecyclerView>(R.id.rc_view) }
        // Waits for row i to be bound and to show the given name, then returns its item view.
        fun row(i: Int, name: String) = await { list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { text(it, R.id.tv_name) == name } }
        val plan = row(0, "量化老王")
        // Before anyone follows, the plan shows no followers and the follow label.
        assertEquals("0人跟单", text(plan, R.id.tv_follow_num))
        assertEquals(app.getString(R.string.follow_order), text(plan, R.id.tv_follow))

        // Follow leads to a confirmation dialog and then to an account check that needs an SMS
        // code.
        plan.findViewById<View>(R.id.tv_follow).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // The verification dialog is a fragment inside the star list's own child fragment manager;
        // its view is awaited there.
        val verify = await { star.childFragmentManager.fragments.filterIsInstance<VerifyAccountDialog>().singleOrNull()?.view }
        verify.findViewById<View>(R.id.btn_code).performClick()
        // Waits for the code the backend sent to the logged-in user after btn_code was pressed,
        // then types it in.
        verify.findViewById<EditText>(R.id.et_code).setText(await { backend.lastSmsCode("13800000000") })
        verify.findViewById<View>(R.id.sb_submit).performClick()
        // The success toast confirms that the follow request went through.
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "跟单成功" } }
        // The followed plan heads the list, with its cancel button; the plan's row shows the follower.
        await { list.adapter!!.itemCount.takeIf { it == 2 } }
        // After following, row 0 is a header for the followed plan, which holds the cancel button
        // used at the end; the plan's own row moves to 1.
        val mine = row(0, "量化老王")
        assertEquals(StarTradePlanAdapter.TYPE_HEADER, list.adapter!!.getItemViewType(0))
        assertEquals("1人跟单", text(row(1, "量化老王"), R.id.tv_follow_num))
        // The plan's page and its trade record: the star's closed and held positions.
        row(1, "量化老王").findViewById<View>(R.id.ll).performClick()
        // The plan's row opens its detail page, which also shows one follower.
        val detail = open(StarPlanDetailActivity::class.java, started(StarPlanDetailActivity::class.java))
        await { text(detail.window.decorView, R.id.tv_follow_num).takeIf { it == "1人跟单" } }
        detail.findViewById<View>(R.id.tv_trade_record).performClick()
        val recordIntent = started(TradeRecordActivity::class.java)
        val record = open(TradeRecordActivity::class.java, recordIntent)
        // Counts the loaded rows of the list inside the record screen's one fragment of the given
        // class.
        fun rows(tab: Class<*>) = (record.supportFragmentManager.fragments.single { tab.isInstance(it) }.view!!
                .findViewById<RecyclerView>(R.id.rc_view).adapter as BaseQuickAdapter<*, *>).data.size
        // Closed positions appear on the first tab once loaded: 12 rows.
        await { rows(HasClosePositionFragment::class.java).takeIf { it == 12 } }
        // Switching the TabBar brings up the held-positions fragment, which has one row.
        record.findViewById<TabBar>(R.id.tab).check(TradeRecordActivity.HOLDER_ORDER)
        await { rows(HoldPositionFragment::class.java).takeIf { it == 1 } }
        // Recreated, as on a rotation, the record keeps one list of each kind.
        val state = Bundle().also { Robolectric.buildActivity(TradeRecordActivity::class.java, recordIntent).setup().saveInstanceState(it).pause().stop().destroy() }
        // Restores from that bundle, so fragments saved in the state come back with the new
        // activity.
        val recreated = Robolectric.buildActivity(TradeRecordActivity::class.java, recordIntent).setup(state).get()
        // Exactly one fragment of each kind after the restore means the restored fragments are not
        // added a second time.
        assertEquals(1 to 1, recreated.supportFragmentManager.fragments.run { count { it is HasClosePositionFragment } to count { it is HoldPositionFragment } })

        // The cancel button lives in the header row captured before the detail page was opened.
        mine.findViewById<View>(R.id.tv_cancel_follow).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "取消跟单成功" } }
        // Once the follow is cancelled the header goes away, leaving one row.
        await { list.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals("0人跟单", text(row(0, "量化老王"), R.id.tv_follow_num))
    }

    /** The copy-trading screen is the fragment of the route /tradeplan/index; no screen of the app hosts it, so a plain one does. */
    private fun planScreen(): Fragment {
        // The TabBar of the plan screens asks for a frame at every frame: frames come only as idle() moves the clock on.
        ShadowChoreographer.setPaused(true)
        // An empty activity serves only as the host of the plan fragment.
        val host = Robolectric.buildActivity(NotFoundActivity::class.java).setup().get()
        // The route resolves to a Fragment instance rather than starting an activity, so
        // navigation() is cast and then added by hand.
        val plans = ARouter.getInstance().build("/tradeplan/index").navigation() as Fragment
        // commitNow attaches the fragment at once, so its view exists when the caller looks it up.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, plans).commitNow()
        return plans
    }

    /**
     * Reads a TextView of the latest dialog; it throws if no dialog has been shown yet.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * Covers the rules page, then starting the user's own plan, which is refused until three
     * closed trades exist, sharing it, and pausing it.
     */
    @Test
    fun job36_theRulesPageAndMyOwnPlanStartedAndPaused() {
        val plans = planScreen()
        plans.view!!.findViewById<View>(R.id.tv_rule).performClick()
        val rule = open(FollowTradeRuleActivity::class.java, started(FollowTradeRuleActivity::class.java))
        // The rules page is checked by its toolbar title, a line of its text, and a hidden action
        // button.
        assertEquals("跟单规则", rule.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        // The page's text is found by position, relative to the parent of the action button.
        val page = rule.findViewById<View>(R.id.sb_action).parent as ViewGroup
        assertTrue(((page.getChildAt(1) as ViewGroup).getChildAt(0) as TextView).text.contains("同一时间仅可跟单一人"))
        assertEquals(View.GONE, rule.findViewById<View>(R.id.sb_action).visibility)

        // The "my plan" tab: the user's own plan, not started yet; three closed trades are needed to start it.
        val tab = plans.view!!.findViewById<TabBar>(R.id.tab)
        // Child 1 of the TabBar is the "my plan" tab.
        tab.getChildAt(1).performClick()
        val mine = plans.childFragmentManager.fragments.single { it is MyPlanFragment }.view!!
        // The commission-rate text is awaited as a sign that the plan data has loaded.
        await { text(mine, R.id.tv_profit_commission_rate).takeIf { it == "跟单用户盈利的10%\n归你所有" } }
        mine.findViewById<View>(R.id.sb_start_myplan).performClick()
        // With no trades yet, starting the plan must show the dialog of too few trades; isShowing
        // excludes a dialog left over from earlier.
        await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && dialogText(R.id.tv_title) == app.getString(R.string.trade_count_not_enough) } }
        ShadowDialog.getLatestDialog().dismiss()
        // Three closed trades, each with pl 10.0, are put into the logged-in user's orders; after
        // starting, the plan shows a profit of 3 × 10.0 = 30.00.
        repeat(3) { trade("13800000000", 0.5, closed = true) }
        mine.findViewById<View>(R.id.sb_start_myplan).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "开启计划成功" } }
        await { text(mine, R.id.ct_profit).takeIf { it == "30.00" } }
        // Once the plan is running, fl_myplan is hidden and the button offers to stop the plan.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.fl_myplan).visibility)
        assertEquals("0人跟单", text(mine, R.id.tv_follow_num))
        assertEquals(app.getString(R.string.stop_myplan), text(mine, R.id.btn_stop_plan))
        // The share link names the planer by the uid, not by the mobile number.
        mine.findViewById<View>(R.id.rl_share_plan).performClick()
        // The share action shows the link as the message of an AlertDialog, which is read through
        // its shadow.
        val link = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(link.endsWith("/web/planDisplay/?planer=" + UserService.get().user!!.uid))

        // Paused after the confirmation; a paused plan can be recovered only after a month, which the screen counts down.
        mine.findViewById<View>(R.id.btn_stop_plan).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "暂停计划成功" } }
        await { text(mine, R.id.btn_stop_plan).takeIf { it == app.getString(R.string.recover_myplan) } }
        // Pressing recover on a just-paused plan shows the days remaining, 31 here.
        mine.findViewById<View>(R.id.btn_stop_plan).performClick()
        assertEquals("剩余天数：31天", dialogText(R.id.tv_tip))
    }

    /**
     * Checks the rules the backend applies to invitations, the agent's withdrawals and task
     * rewards, and the real-name check of a transfer.
     */
    @Test
    fun invitationsAndTheAgentsMoneyFollowTheRules() {
        val link = inviteLink()
        // A wrong code, an invite id that is not valid, and a mobile that already has an account
        // are each refused with their own message.
        assertEquals("验证码错误", register(link, "13700000009", code = "000000").getString("retMsg"))
        // Only the invite parameter of the link is replaced; the rest of the link stays valid.
        assertEquals("邀请链接无效", register(link.replace(Regex("invite=\\w+"), "invite=99999"), "13700000008").getString("retMsg"))
        // The mobile used here is the one the user of setUp logged in with.
        assertEquals("该手机号已注册", register(link, "13800000000").getString("retMsg"))
        // Set by the socket callbacks and polled by await; it is reset to null before each call so
        // an old answer cannot pass.
        var reply: JSONObject? = null
        // A balance under the limit is not withdrawn, an unfinished task pays nothing, a withdrawal needs the SMS code.
        TradeClient.api.otcOutAgent(JSONObject().put("money", "500").put("code", "1")).subscribe({ reply = JSONObject().put("msg", it.msg) }, {})
        // With no friends registered, the balance is below the withdrawal limit, so that check
        // answers before the code is looked at.
        assertEquals("返利满10.00USDT才可提现", await { reply }.getString("msg"))
        // One registration brings a grant of 10.00, which reaches the limit.
        register(link, "13700000001")
        reply = null
        TradeClient.api.getTaskMoney(JSONObject().put("id", "t1")).subscribe({ reply = it }, {})
        // With one friend the cash task is not complete, so claiming its reward is refused.
        assertEquals("任务未完成", await { reply }.getString("msg"))
        reply = null
        TradeClient.api.otcOutAgent(JSONObject().put("money", "500").put("code", "1")).subscribe({ reply = JSONObject().put("msg", it.msg) }, {})
        // Now past the limit, the same withdrawal fails on its code of "1".
        assertEquals("验证码错误", await { reply }.getString("msg"))
        // The transfer to the account asks first whether the amount needs the real name, which the demo user lacks.
        val transfer = open(TransferToAccountActivity::class.java, Intent(app, TransferToAccountActivity::class.java))
        transfer.findViewById<EditText>(R.id.et_amount).setText("20")
        transfer.findViewById<View>(R.id.btn_submit).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "您提现需完成实名认证" } }
        // The screen stays open after the real-name toast, so the user can act on it.
        assertFalse(transfer.isFinishing)
    }

    /**
     * Checks the copy-trading socket calls directly: a wrong code, starting a plan with no trades,
     * a second follow, the push of a star's new position, and cancelling.
     */
    @Test
    fun copyTradingRefusesAWrongCodeASecondFollowAndAPlanWithoutTrades() {
        var reply: JSONObject? = null
        // Runs one socket call and waits for its answer. Errors are swallowed, so a failing call
        // ends in await's time-out instead.
        fun call(o: io.reactivex.Observable<JSONObject>): JSONObject {
            reply = null
            o.subscribe({ reply = it }, {})
            return await { reply }
        }
        assertEquals("验证码错误", call(TradeClient.api.startFollowOrder(JSONObject().put("planer", "20001").put("code", "1"))).getString("msg"))
        // The logged-in user has no closed trades, so starting a plan fails with the backend's
        // code 1851.
        assertEquals(1851, call(TradeClient.api.startMyPlan()).getInt("code"))
        // Asks for an SMS code of the draw type for the logged-in user; the same code is then
        // reused for both follow calls.
        post("site/send-sms", "type=draw&mobile=13800000000")
        val code = backend.lastSmsCode("13800000000")
        assertEquals(0, call(TradeClient.api.startFollowOrder(JSONObject().put("planer", "20001").put("code", code))).getInt("code"))
        // A second follow of the same planer with a valid code is refused with code 1807.
        assertEquals(1807, call(TradeClient.api.startFollowOrder(JSONObject().put("planer", "20001").put("code", code))).getInt("code"))
        // A new position of the star is pushed to the follower.
        var pushed: JSONObject? = null
        // Registers for the plan-order push under this test object as its owner.
        TradeClient.registerNotify(this, ai.rrr.rwp.socket.internal.RwpCmd.PUSH_PLAN_CREATE_ORDER, object : ai.rrr.rwp.socket.RwpResponseHandler<JSONObject>() {
            override fun onSuccess(command: Int, response: JSONObject) {
                pushed = response
            }
        })
        // The trade is put on the account of the mobile 13900000001; the push received after it
        // names planer 20001.
        trade("13900000001", 1.0)
        // The planer id is read from the push's info object when it has one, and from the top
        // level otherwise.
        assertEquals("20001", await { pushed }.optJSONObject("info")?.optString("planerid") ?: pushed!!.optString("planerid"))
        // Cancelling the follow must succeed, so that no follow is left for the backend to hold.
        assertEquals(0, call(TradeClient.api.cancelFollowOrder()).getInt("code"))
    }
}
