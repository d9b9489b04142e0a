/*
 * Drives the fund screens end to end under Robolectric against an in-process BackendServer. Each
 * test logs in, opens real activities, types into their fields and taps buttons, then checks
 * toasts, dialogs, started intents and the balances the HTTP API reports afterwards. Network calls
 * block on a spare thread while the test thread keeps idling the main looper. Every wait polls up
 * to 200 times, 50 ms apart, before it fails. Robolectric does not launch a started activity, so a
 * test reads the next started intent and builds that activity itself with open.
 */
package ai.rrr.rwp

import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.ui.activity.SchemeFilterActivity
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.*
import backend.BackendServer
import backend.FundArea
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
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
import rwp.fund.internal.activity.*
import rwp.fund.internal.fragment.*
import rwp.fund.internal.fragment.PartnerWithdrawHistoryActivity
import java.math.BigDecimal
import java.time.Duration
import io.reactivex.Flowable
import io.reactivex.Observable
import kotlin.concurrent.thread

/** Jobs 26-32: deposits, withdrawals, their histories, receiving accounts, balance and positions. */
@RunWith(RobolectricTestRunner::class)
class FundTest {
    /**
     * Read on each use, since Robolectric gives every test a new Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()
    private val api get() = RetrofitManager.model
    /**
     * The account looked up in the backend's user table and used for every login, SMS code and
     * withdrawal in these tests.
     */
    private val mobile = "13800000000"
    private lateinit var user: User

    @Before
    fun setUp() {
        // Routing and activity bookkeeping are reset before the backend starts, so no route,
        // activity count or socket left by an earlier test reaches this one.
        Routes.reset(app)
        backend.start()
        // The config is fetched through now(), which blocks on a spare thread, and is stored in
        // AppConfigHelper before any test logs in or opens a screen.
        AppConfigHelper.setConfig(api.getAppConfig().now().retData, app)
    }

    @After
    fun tearDown() {
        // The socket is cut before the server stops, and Routes.reset cuts it again at the next
        // test's start.
        TradeClient.disconnect()
        backend.stop()
    }

    /** Logs in; kyc 2 stands for a real name already reviewed (the review is the account jobs'). */
    private fun login(kyc: Int = 0) {
        // Reaches into the backend's private usersByMobile map by reflection; the !! fails the
        // test at once if no account exists for mobile.
        val account = (BackendServer::class.java.getDeclaredField("usersByMobile").apply { isAccessible = true }
            .get(backend) as Map<*, *>)[mobile]!!
        // Sets the account's kycStatus in place, so a second login(kyc = 2) in the same test
        // raises the level on the same account.
        account.javaClass.getDeclaredField("kycStatus").apply { isAccessible = true }.setInt(account, kyc)
        // Routes.login runs on a spare thread, where its own await only polls without idling the
        // looper; this thread's await idles the looper for it.
        user = sync { Routes.login(mobile) }
    }

    /** Waits on another thread, as the app's HTTP answers come on the main looper that this thread runs. */
    private fun <T> sync(block: () -> T): T {
        var r: Result<T>? = null
        // runCatching keeps any exception of the block, so getOrThrow rethrows it on the test
        // thread instead of losing it on the spare one.
        val t = thread { r = runCatching(block) }
        // Polls until the spare thread ends, idling the main looper each round so its HTTP answers
        // are delivered; after about ten seconds it fails even if the thread still runs.
        await { if (t.isAlive) null else true }
        return r!!.getOrThrow()
    }
    private fun <T : Any> Flowable<T>.now(): T = sync { blockingFirst() }
    private fun <T : Any> Observable<T>.now(): T = sync { blockingFirst() }
    /**
     * Runs ms / 50 rounds of a 50 ms sleep followed by draining the main looper: the default 300
     * gives 6 rounds and idle(1500) gives 30, while anything under 50 gives none.
     */
    private fun idle(ms: Long = 300) = repeat((ms / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    private fun <T> await(what: () -> T?): T {
        // Returns the first non-null value, bounded to about ten seconds by 200 rounds of
        // idle(50); inside this class this overload is picked over the top-level await, and unlike
        // it, it always idles the looper.
        repeat(200) { what()?.let { return it }; idle(50) }
        throw AssertionError("timed out")
    }
    /**
     * Each call to nextStartedActivity removes one intent from the queue, so an intent for another
     * class is dropped and the poll goes on to the next.
     */
    private fun next(c: Class<*>): Intent = await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == c.name } }
    /**
     * setup() creates, starts and resumes the activity with the given intent, or with none; the
     * idle then lets its first requests answer.
     */
    private inline fun <reified A : Activity> open(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get().also { idle() }
    /**
     * Waits until a fragment of type F is attached and has a view, and returns that view, not the
     * fragment.
     */
    private inline fun <reified F : Fragment> AppCompatActivity.frag(): View =
        await { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.view }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun View.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    /** Types the fields and taps the button. */
    private fun View.submit(vararg fields: Pair<Int, String>, button: Int = R.id.btn_submit) {
        // Fields are typed in the given order before the single tap; fields left out keep what an
        // earlier submit typed.
        fields.forEach { type(it.first, it.second) }
        click(button)
    }
    private fun finished(a: Activity) = await { if (a.isFinishing) true else null }
    private val Activity.v: View get() = window.decorView
    /**
     * Only the most recent dialog is read.
     */
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
    private fun toast(): String = ShadowToast.getTextOfLatestToast().toString()
    /**
     * Waits until the adapter holds exactly n items; a RecyclerView whose adapter is not a
     * BaseQuickAdapter never matches.
     */
    private fun rows(rc: RecyclerView, n: Int): RecyclerView = await { rc.takeIf { (it.adapter as? BaseQuickAdapter<*, *>)?.data?.size == n } }
    private fun row(rc: RecyclerView, i: Int): View {
        // The list is measured and laid out at 1080 by 4000 px by hand so that view holders exist;
        // the !! fails when position i has no holder after that.
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rc.layout(0, 0, 1080, 4000)
        return rc.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Opens a deposit order through the API rather than the screen and returns its id from the raw
     * JSON, letting a test put an order in a given state first.
     */
    private fun order(usdt: Int) = api.rechargeMoney("$usdt", "张三").now().getJSONObject("retData").getString("id")
    /**
     * The balance as the REST API reports it; a fresh account starts at 10000.0 in these tests.
     */
    private fun balance() = api.getLeftMoney().now().retData.balance
    /** A deposit form once its limits have come. */
    private fun form(a: AppCompatActivity, f: View = a.frag<RechargeFragment>()): View {
        // Polls for this exact tip text as the sign that the form is ready for input.
        await { f.findViewById<TextView>(R.id.authtips).text.takeIf { it == "请使用与此姓名一致的支付宝或银行卡付款" } }
        return f
    }

    @Test
    fun depositOpensAPartnerOrderAndShowsTheWalletAddress() {
        login()
        val act = open<RechargeActivity>()
        val f = form(act)
        // Both fields are typed before the tap; 200 lies between the limits that the next test
        // checks.
        f.submit(R.id.et_money to "200", R.id.auth_name to "张三")
        // Advances the looper's clock by three seconds, so work the screen posts with a delay runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val order = next(RechargeWaitPayActivity::class.java).getSerializableExtra("order") as RechargeResponse
        // The order reaches the wait-pay screen as a Serializable extra; a freshly opened order is
        // expected with state "1".
        assertEquals("200" to "1", order.retData.orderusdt to order.retData.state)
        act.v.click(R.id.btn_wallet_recharge)
        // The wallet tab must show the same address that the API hands out for addr(1).
        val addr = api.addr(1).now().getJSONObject("retData").getString("addr")
        assertEquals(addr, act.frag<WalletRechargeFragment>().text(R.id.tv_link))
    }

    @Test
    fun depositNeedsANameAnAmountWithinTheLimitsAndNoOpenOrder() {
        login()
        val f = form(open<RechargeActivity>())
        // An empty name is refused even with a valid amount of 100.
        f.submit(R.id.et_money to "100", R.id.auth_name to "")
        assertEquals("请填写支付宝账号或银行卡真实姓名，否则将影响充值到账", toast())
        // From here the name stays filled; 50 and then 60000 are refused with a toast each, being
        // outside the limits.
        f.submit(R.id.auth_name to "张三", R.id.et_money to "50")
        assertEquals("充值金额不能少于100", toast())
        f.submit(R.id.et_money to "60000")
        assertEquals("充值金额不能高于50000", toast())
        // An order opened through the API counts as the open one, so a valid 100 now gets the
        // dialog instead of a new order, and the API gives the same refusal directly.
        order(100)
        f.submit(R.id.et_money to "100")
        assertEquals("您有一笔法币充值正在进行请先完成此订单交易", await { dialog().findViewById<TextView>(R.id.tv_message)?.text?.toString() })
        assertEquals("您有一笔法币充值正在进行请先完成此订单交易", api.rechargeMoney("100", "张三").now().getString("retMsg"))
    }

    @Test
    fun partnerDepositIsPaidThenConfirmedByTheMerchantAndCredited() {
        login()
        // Waits until the trading socket answers as the logged-in user before the deposit starts.
        socketLoggedIn()
        FundService.get()
        val act = open<PartnerRechargeActivity>()
        val f = form(act, act.frag<PartnerRechargeFragment>())
        // Only the name is typed; the partner form provides the amount, which the wait-pay screen
        // shows as 100.
        f.submit(R.id.auth_name to "张三")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val pay = open<RechargeWaitPayActivity>(next(RechargeWaitPayActivity::class.java))
        assertEquals("100" to "支付宝", pay.v.text(R.id.tv_amount) to pay.v.text(R.id.tv_pay_channel))
        pay.v.click(R.id.btn_alipay_desc)
        next(AlipayTransferDescActivity::class.java)
        // submit() with no fields just taps btn_submit, which asks for a confirming dialog before
        // the confirm screen is started.
        pay.v.submit()
        dialog().click(R.id.confirm)
        open<RechargeWaitConfirmActivity>(next(RechargeWaitConfirmActivity::class.java))
        assertTrue(pay.isFinishing)
        // The confirmation arrives as a scheme URI handed to SchemeFilterActivity, its inusdt
        // query parameter carrying the credited amount.
        val pushed = next(SchemeFilterActivity::class.java).getParcelableExtra<Uri>("scheme_uri")
        assertEquals("/fund/otc_recharge_success?inusdt=100", pushed.toString())
        // The success screen is opened with that parameter parsed to an Int extra.
        val success = open<OtcRechargeSuccessActivity>(Intent().putExtra("inusdt", pushed.getQueryParameter("inusdt")!!.toInt()))
        assertEquals("成功充值 100 USDT", success.v.text(R.id.tv_amount))
        // 10000 at the start plus the 100 deposited gives 10100.
        assertEquals(10100.0, balance(), 0.001)
    }

    @Test
    fun depositHistoryListsOrdersAndAPaidOrderGoesToItsConfirmScreen() {
        login()
        // One cancelled and one confirmed order give the two rows awaited below; the paid order of
        // 500 is row 0.
        api.cancleRecharge(order(100)).now()
        api.confirmRecharge(order(500)).now()
        val rc = rows(open<RechargeHistoryActivity>().frag<RechargeHistoryFragment>().findViewById(R.id.rc_view), 2)
        assertEquals("已付款,等待确认", row(rc, 0).text(R.id.tv_status))
        row(rc, 0).click(R.id.btn_action)
        // The paid order opens the wait-pay screen, which itself starts the confirm screen.
        open<RechargeWaitPayActivity>(next(RechargeWaitPayActivity::class.java))
        val confirm = open<RechargeWaitConfirmActivity>(next(RechargeWaitConfirmActivity::class.java))
        assertEquals("联系客服", confirm.v.text(R.id.btn_cancel))
        // The newer history takes type 0 as an Int extra; its row 1 is the cancelled order of 100.
        val list = rows(open<NewRechargeHistoryActivity>(Intent().putExtra("type", 0)).frag<NewRechargeHistoryFragment>().findViewById(R.id.rc_view), 2)
        row(list, 1).click(R.id.v)
        val detail = open<RechargeDetailActivity>(next(RechargeDetailActivity::class.java))
        assertEquals(app.getString(R.string.buyer_cancel) to "+100USDT", detail.v.text(R.id.tv_status) to detail.v.text(R.id.tv_money))
    }

    @Test
    fun withdrawWithTheSmsCodeTakesTheBalance() {
        // kyc = 2 passes the real-name check that is refused at 0 in
        // withdrawRulesMinimumBalanceRealNameFeeAndCode.
        login(kyc = 2)
        // The bound card is the receiving account; tv_receive_desc must end with its last field.
        api.bindCard("1", "张三", "", "zs@example.com").now()
        val act = open<WithdrawActivity>()
        val f = act.frag<WithdrawFragment>()
        // Waits for both the balance and the bound account, so the submit does not run against a
        // half-loaded form.
        await { f.takeIf { it.text(R.id.tv_account_balance) == "10000.00" && it.text(R.id.tv_receive_desc).endsWith("zs@example.com") } }
        f.submit(R.id.et_amount to "100")
        val verify = dialog()
        // Asks the backend to send a code, then polls until the backend has recorded one for the
        // mobile.
        verify.click(R.id.btn_code)
        verify.type(R.id.et_code, await { backend.lastSmsCode(mobile) })
        verify.click(R.id.sb_submit)
        next(WithdrawResultActivity::class.java)
        // 10000 less the 100 withdrawn.
        assertEquals(9900.0, balance(), 0.001)
    }

    @Test
    fun withdrawRulesMinimumBalanceRealNameFeeAndCode() {
        login()
        // The bound account's id is kept to call the withdrawal API directly.
        val channel = api.bindCard("1", "张三", "", "zs@example.com").now().getJSONObject("retData").getString("id")
        val act = open<WithdrawActivity>()
        val f = act.frag<WithdrawFragment>()
        await { f.takeIf { it.text(R.id.tv_account_balance) == "10000.00" } }
        // Amounts are tried in turn: 5 below the minimum, a lone dot that is no number, 20000
        // above the 10000 balance, then 100, which passes those checks and stops at the real-name
        // dialog since kyc is 0.
        f.submit(R.id.et_amount to "5")
        assertEquals("转出数量必须大于10.0", toast())
        f.submit(R.id.et_amount to ".")
        assertEquals(app.getString(R.string.invalid_amount_hint), toast())
        f.submit(R.id.et_amount to "20000")
        assertEquals(app.getString(R.string.balance_not_enough), toast())
        f.submit(R.id.et_amount to "100")
        assertEquals("您提现需完成实名认证", dialog().text(R.id.tv_message))
        assertEquals("您提现需完成实名认证", api.outmoney("100", channel, "1", mobile).now().getString("retMsg"))
        // With kyc raised on the same account, the API's refusal moves on to the code, since none
        // was requested.
        login(kyc = 2)
        assertEquals("验证码错误", api.outmoney("100", channel, "000000", mobile).now().getString("retMsg"))
        act.v.click(R.id.btn_wallet_withdraw)
        val w = act.frag<WalletWithdrawFragment>()
        // The wallet fee loads first; 100 typed afterwards shows 98.00, the amount less the 2 USDT
        // fee.
        await { w.takeIf { it.text(R.id.tv_service_charge) == "2 USDT" } }
        w.type(R.id.et_amount, "100")
        assertEquals("98.00 USDT", w.text(R.id.tv_actual_amount))
        // With a 42-character address filled in, the refusal names only the amount of 5.
        w.submit(R.id.et_address to "0x" + "ab".repeat(20), R.id.et_amount to "5")
        assertEquals("最少提取10.0USDT", toast())
        // No withdrawal went through in this test, so the balance stays at 10000.
        assertEquals(10000.0, balance(), 0.001)
    }

    @Test
    fun withdrawHistoryShowsAWalletWithdrawalAndItsDetail() {
        login(kyc = 2)
        val addr = "0x" + "ab".repeat(20)
        // Requesting a code for draw makes the backend record one, which lastSmsCode then reads;
        // newoutmoney files a wallet withdrawal of 20 USDT with it.
        api.sendRegisterVCode(mobile, "draw", "", "").now()
        assertEquals("提现中", api.newoutmoney("20", backend.lastSmsCode(mobile), addr, "USDT", mobile, 2).now().getString("retMsg"))
        // This PartnerWithdrawHistoryActivity is the one imported from the fragment package,
        // opened with type 3 as an Int extra.
        val act = open<PartnerWithdrawHistoryActivity>(Intent().putExtra("type", 3))
        val rc = rows(act.frag<WithdrawHistoryFragment>().findViewById(R.id.rc_view), 1)
        assertEquals("提交审核" to "-20.0", row(rc, 0).text(R.id.tv_status) to row(rc, 0).text(R.id.tv_count))
        row(rc, 0).performClick()
        val detail = open<WithdrawDetailActivity>(next(WithdrawDetailActivity::class.java))
        // The detail is expected to show the amount, the address, and -2USDT in tv_txid.
        assertEquals(listOf("-20USDT", addr, "-2USDT"), listOf(R.id.tv_money, R.id.tv_address, R.id.tv_txid).map { detail.v.text(it) })
        // The wallet tab lists the wallet's withdrawals.
        act.v.click(R.id.btn_wallet_withdraw)
        rows(act.frag<WalletWithdrawHistoryFragment>().findViewById(R.id.rc_view), 1)
    }

    @Test
    fun withdrawHistoryLoadsTheNextPageBelowTheFirst() {
        login(kyc = 2)
        // Each of the eleven withdrawals gets its own new code; they fill a page of ten and one
        // row of a second page.
        repeat(11) {
            api.sendRegisterVCode(mobile, "draw", "", "").now()
            api.newoutmoney("20", backend.lastSmsCode(mobile), "0x" + "ab".repeat(20), "USDT", mobile, 2).now()
        }
        val list = open<PartnerWithdrawHistoryActivity>(Intent().putExtra("type", 3)).frag<WithdrawHistoryFragment>()
        rows(list.findViewById(R.id.rc_view), 10)
        // A pull up at the list's end, as a finger makes it.
        val layout = list.findViewById<View>(R.id.refresh_layout)
        // The refresh layout needs a size before touch events can reach it.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1080, 4000)
        // The finger goes down at y 1000, moves to 900 and then 400, and lifts there: a 600 px
        // upward drag at x 500, every event at time 0.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1000f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 500f, y, 0))
        // The eleventh row can appear only once the pull has loaded the second page.
        rows(list.findViewById(R.id.rc_view), 11)
    }

    @Test
    fun partnerWithdrawTakesTheCommissionAndIsListedInItsHistory() {
        login(kyc = 2)
        // 80 of commission becomes the balance the partner form shows, apart from the 10000 main
        // balance.
        backend.area(FundArea::class.java).creditCommission(mobile, 80.0)
        api.bindCard("1", "张三", "", "zs@example.com").now()
        // As the partner page's bridge opens it (WebHomeFragment, bbjApp://partnerOutMoney).
        val partner = { ARouter.getInstance().build("/fund/withdraw_partner").withString("title", "合伙人提现").withInt("type", 1).navigation()
            open<PartnerWithdrawActivity>(next(PartnerWithdrawActivity::class.java)) }
        // partner() sends the route and opens the activity the router started; it is called again
        // below to reach the record button.
        val act = partner()
        val f = act.supportFragmentManager.fragments.filterIsInstance<PartnerWithdrawFragment>().single()
        // Waits for the open flag, the commission balance and the bound account together.
        await { f.takeIf { it.is_outmoney_open && it.view!!.text(R.id.tv_account_balance) == "80.0" && it.view!!.text(R.id.tv_receive_desc).endsWith("zs@example.com") } }
        f.view!!.submit(R.id.et_amount to "30")
        // 30 is refused for the minimum of 50 named in the toast; 60 then passes and takes the
        // same SMS flow as an ordinary withdrawal.
        assertEquals("转出数量必须大于50.0", toast())
        f.view!!.submit(R.id.et_amount to ".")
        assertEquals(app.getString(R.string.invalid_amount_hint), toast())
        f.view!!.submit(R.id.et_amount to "60")
        val verify = dialog()
        verify.click(R.id.btn_code)
        verify.type(R.id.et_code, await { backend.lastSmsCode(mobile) })
        verify.click(R.id.sb_submit)
        next(WithdrawResultActivity::class.java)
        assertTrue(act.isFinishing)
        // 80 less 60 leaves 20 of commission, and the main balance of 10000 is untouched.
        assertEquals(20.0 to 10000.0, api.getLeftMoney().now().retData.let { it.back_commition to it.balance })
        partner().v.click(R.id.ib_record)
        // Named in full, as the simple name is already taken by the class imported from the
        // fragment package.
        val history = open<rwp.fund.internal.activity.PartnerWithdrawHistoryActivity>(next(rwp.fund.internal.activity.PartnerWithdrawHistoryActivity::class.java))
        assertEquals(app.getString(R.string.withdraw_history_fy), history.v.text(R.id.toolbar_title))
        val rc = rows(history.frag<PartnerWithdrawHistoryFragment>().findViewById(R.id.rc_view), 1)
        // The record shows the commission withdrawal of 60.
        assertEquals(app.getString(R.string.withdraw_fanyong) to "60", row(rc, 0).text(R.id.tv_desc) to row(rc, 0).text(R.id.tv_count))
    }

    @Test
    fun receivingAccountsAreBoundChangedAndDeleted() {
        login()
        val alipay = open<BindAlipayActivity>()
        // The account alone is refused for the missing name; the second submit adds the name,
        // keeps the account, and the screen closes.
        alipay.v.submit(R.id.et_account to "zs@example.com")
        assertEquals(app.getString(R.string.name_empty_hint), toast())
        alipay.v.submit(R.id.et_name to "张三")
        finished(alipay)
        val card = open<BindBankCardActivity>()
        // Without a bank name the card is refused; adding it completes the binding.
        card.v.submit(R.id.et_name to "张三", R.id.et_account to "6222000011112222")
        assertEquals("开户银行名字不能为空", toast())
        card.v.submit(R.id.et_bank_name to "工商银行")
        finished(card)
        // With selectChannel true, tapping a row's rl_handle chooses it and closes the list, as
        // the end of the test checks.
        val list = open<ReceiveMoneyChannelActivity>(Intent().putExtra("selectChannel", true))
        val rc = rows(list.findViewById(R.id.rc_view), 2)
        // Row 0 is the first bound account, whose edit screen opens with its address filled in.
        row(rc, 0).click(R.id.tv_update)
        val edit = open<BindAlipayActivity>(next(BindAlipayActivity::class.java))
        assertEquals("zs@example.com", edit.v.text(R.id.et_account))
        edit.v.submit(R.id.et_account to "zs2@example.com")
        finished(edit)
        // The delete screen gets row 0's adapter item as the paytype extra, so it acts on that
        // account.
        val delete = open<BindAlipayActivity>(Intent().putExtra("paytype", (rc.adapter as BaseQuickAdapter<*, *>).data[0] as java.io.Serializable))
        delete.v.click(R.id.btn_delete)
        dialog().click(R.id.btn_confirm)
        finished(delete)
        // The list is not reloaded here; row 1 is the card, and choosing it finishes the list.
        row(rc, 1).click(R.id.rl_handle)
        assertTrue(list.isFinishing)
        val methods = api.depositList().now().getJSONObject("retData").getJSONArray("payMethods")
        // Only the card is left in payMethods after the delete.
        assertEquals("6222000011112222" to 1, methods.getJSONObject(0).getString("account") to methods.length())
    }

    @Test
    fun balanceAndPositionsFollowTheSocketPushes() {
        login()
        socketLoggedIn()
        val fund = FundService.get()
        var seen: BigDecimal? = null
        // The listener keeps the last balance pushed to it, checked once the deposit arrives.
        fund.registerOnPositionsListener(object : OnPositionsListener {
            override fun onPositionsChanged(balance: BigDecimal?, totalProfitAndLoss: BigDecimal?, totalAssets: BigDecimal?) {
                seen = balance
            }
        })
        // The snapshot request gets 30 idle rounds to answer before the assets are asked for.
        TradeClient.api.getSnapshot("btc").subscribe({}, {})
        idle(1500)
        TradeClient.api.queryAssets().subscribe({}, {})
        // The socket's account holds 100 times the REST figure: 1000000 here against 10000.0 from
        // balance().
        assertEquals(1000000, await { fund.cachedAccount }.balance)
        val addr = api.addr(1).now().getJSONObject("retData").getString("addr")
        // A chain deposit of 50 to the wallet address must be accepted; the socket then pushes
        // (10000 + 50) × 100 = 1005000.
        assertTrue(backend.area(FundArea::class.java).chainDeposit(addr, 50.0))
        await { fund.cachedAccount?.takeIf { it.balance == 1005000 } }
        // The registered listener sees the same pushed balance.
        await { seen?.takeIf { it.toInt() == 1005000 } }
        // The REST API reports the same deposit as 10050.
        assertEquals(10050.0, balance(), 0.001)
    }
}
