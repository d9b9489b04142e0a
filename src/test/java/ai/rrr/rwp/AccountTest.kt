package ai.rrr.rwp

import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.ui.activity.BindPhoneActivity
import ai.rrr.rwp.ui.activity.EditPasswordOldActivity
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.SettingActivity
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import bizsocket.core.ResponseHandler
import bizsocket.tcp.Packet
import okio.ByteString
import org.json.JSONObject
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import rwp.account.internal.RealNameActivity
import rwp.account.internal.RealNameResultActivity
import rwp.account.internal.RecoveryAccountActivity
import rwp.account.internal.SetNicknameActivity
import rwp.user.export.UserService
import rwp.user.export.currentUser
import rwp.user.export.get
import rwp.user.export.isLogin
import rwp.user.internal.LoginActivity
import rwp.user.internal.connectSocket

/** Jobs 7-15: log in, wallet login, register, nickname, passwords, real-name check, settings and logout, expiry. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()
    private val socketLogins = ArrayList<JSONObject>()

    @Before
    fun setUp() {
        Routes.reset(app)
        backend.start()
        TradeClient.registerNotify(this, RwpCmd.LOGIN, object : ResponseHandler {
            override fun sendSuccessMessage(command: Int, requestBody: ByteString?, packet: Packet) {
                synchronized(socketLogins) { socketLogins.add(JSONObject(packet.content)) }
            }

            override fun sendFailureMessage(command: Int, error: Throwable?) {}
        })
        UserService.get()
    }

    @After
    fun tearDown() {
        TradeClient.unsubscribe(this)
        TradeClient.disconnect()
        backend.stop()
    }

    private fun <T> await(what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** Runs a blocking call off the main looper, which delivers the app's HTTP answers, while idling it. */
    private fun <T> sync(block: () -> T): T {
        var r: Result<T>? = null
        val t = thread { r = runCatching(block) }
        await { if (t.isAlive) null else true }
        return r!!.getOrThrow()
    }

    private fun lastSocketLogin(): JSONObject? = synchronized(socketLogins) { socketLogins.lastOrNull() }

    private fun assertToast(text: String) = await { if (ShadowToast.showedToast(text)) true else null }

    private fun type(root: Activity, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    private fun click(v: View) = assertTrue(v.performClick())

    private fun nextStarted(): Intent? = await { shadowOf(app).nextStartedActivity }

    /** Presses the captcha dialog's button, as a user who passes the check. */
    private fun passCaptcha() {
        val dialog: Dialog = await { ShadowDialog.getLatestDialog() }
        click(await { findButton(dialog.window!!.decorView) })
    }

    private fun findButton(v: View): Button? = v as? Button
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { findButton(g.getChildAt(it)) }.firstOrNull() }

    private fun loginScreen(): Pair<LoginActivity, View> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var page: View = login.findViewById(R.id.et_account)
        while (page.parent !is ViewPager) page = page.parent as View
        return login to page
    }

    @Test
    fun job7_passwordLoginKeepsTheUserAndLogsTheSocketInWithItsToken() {
        await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 1 } }
        val (login, page) = loginScreen()
        type(login, R.id.et_account, "13800000000")
        type(login, R.id.et_pwd, "654321")
        click(page.findViewById(R.id.btn_login))
        assertToast("密码错误")
        assertFalse(User.isLogin())
        type(login, R.id.et_pwd, "123456")
        click(page.findViewById(R.id.btn_login))
        await { if (User.isLogin()) true else null }
        assertTrue(login.isFinishing)
        assertEquals(User.currentUser!!.token, RetrofitManager.token)
        val info = await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 0 } }
        assertEquals(User.currentUser!!.uid, info.optString("uid"))
    }

    @Test
    fun job7_loginChecksItsFieldsBeforeAnyRequest() {
        val (login, page) = loginScreen()
        type(login, R.id.et_account, "")
        click(page.findViewById(R.id.btn_login))
        assertToast(app.getString(R.string.acc_empty_hint))
        type(login, R.id.et_account, "1380000")
        type(login, R.id.et_pwd, "123456")
        click(page.findViewById(R.id.btn_login))
        assertToast(app.getString(R.string.email_empty_phone))
        assertFalse(User.isLogin())
    }

    @Test
    fun job8_walletLoginBindsAPhoneOnceAndThenLogsInDirectly() {
        val (login, page) = loginScreen()
        click(page.findViewById(R.id.img_mykey))
        val bind = nextStarted()!!
        assertEquals(BindPhoneActivity::class.java.name, bind.component?.className)
        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java, bind).setup().get()
        type(screen, R.id.et_account, "13900000008")
        click(screen.findViewById(R.id.tv_get_code))
        val code = await { backend.lastSmsCode("13900000008") }
        type(screen, R.id.et_code, "000000".takeIf { it != code } ?: "111111")
        click(screen.findViewById(R.id.btn_login))
        assertToast("验证码错误")
        type(screen, R.id.et_code, code)
        click(screen.findViewById(R.id.btn_login))
        assertEquals(SetNicknameActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("13900000008", User.currentUser!!.user.mobile)
        UserService.get().onLogout()
        click(page.findViewById(R.id.img_mykey))
        await { if (User.isLogin()) true else null }
        assertEquals("13900000008", User.currentUser!!.user.mobile)
        assertTrue(login.isFinishing)
    }

    @Test
    fun job9_registerByPhoneWithTheSmsCodeThenSetsANickname() {
        val screen = Robolectric.buildActivity(rwp.account.internal.RegisterPhoneActivity::class.java).setup().get()
        click(screen.findViewById(R.id.btn_code))
        assertToast(app.getString(R.string.phone_empty_hint))
        type(screen, R.id.et_account, "13900000009")
        click(screen.findViewById(R.id.btn_code))
        val dialog = await { ShadowDialog.getLatestDialog() }
        dialog.findViewById<EditText>(R.id.et).setText("x7k2")
        click(dialog.findViewById(R.id.btn_confirm))
        val code = await { backend.lastSmsCode("13900000009") }
        type(screen, R.id.et_code, code)
        type(screen, R.id.et_pwd, "pass99")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.user_agreement_not_empty))
        screen.findViewById<android.widget.CheckBox>(R.id.cb).isChecked = true
        click(screen.findViewById(R.id.btn_submit))
        assertEquals(SetNicknameActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("13900000009", User.currentUser!!.user.mobile)
        assertEquals("13900000009", sync { Routes.login("13900000009", "pass99") }.user.mobile)
    }

    @Test
    fun job10_nicknameIsSavedOnTheServerAndInTheSession() {
        sync { Routes.login() }
        val screen = Robolectric.buildActivity(SetNicknameActivity::class.java).setup().get()
        click(screen.findViewById(R.id.btn_confirm))
        assertToast("请输入你的昵称")
        type(screen, R.id.et_nickname, "Trader Li")
        click(screen.findViewById(R.id.btn_confirm))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("Trader Li", User.currentUser!!.user.nickname)
        assertEquals("Trader Li", sync { Routes.login() }.user.nickname)
    }

    @Test
    fun job11_recoverThePasswordWithTheResetCode() {
        val screen = Robolectric.buildActivity(RecoveryAccountActivity::class.java).setup().get()
        type(screen, R.id.et_account, "13800000000")
        click(screen.findViewById(R.id.btn_code))
        passCaptcha()
        val code = await { backend.lastSmsCode("13800000000") }
        type(screen, R.id.et_code, code)
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.pwd_empty_hint))
        type(screen, R.id.et_pwd, "newpass1")
        click(screen.findViewById(R.id.btn_submit))
        assertToast("密码重置成功")
        assertTrue(screen.isFinishing)
        assertEquals("13800000000", sync { Routes.login("13800000000", "newpass1") }.user.mobile)
    }

    @Test
    fun job12_changePasswordRefusesAWrongOldOneThenForcesANewLogin() {
        sync { Routes.login() }
        val screen = Robolectric.buildActivity(EditPasswordOldActivity::class.java).setup().get()
        type(screen, R.id.et_pwd_old, "000000")
        type(screen, R.id.et_pwd, "abc12345")
        click(screen.findViewById(R.id.btn_login))
        assertToast("原密码错误")
        assertTrue(User.isLogin())
        type(screen, R.id.et_pwd_old, "123456")
        click(screen.findViewById(R.id.btn_login))
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertFalse(User.isLogin())
        assertEquals("13800000000", sync { Routes.login("13800000000", "abc12345") }.user.mobile)
    }

    @Test
    fun job13_realNameChecksTheFormAndTheResultShowsTheApprovedCard() {
        sync { Routes.login() }
        val screen = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        type(screen, R.id.et_name, "李雷")
        type(screen, R.id.et_idcard, "1101011990010112")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.full_correct_certificate_hint))
        type(screen, R.id.et_idcard, "110101199001011234")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.idimg1_empty_hint))
        // The pictures go to Qiniu's cloud, which is out of reach here; the form then submits them as user/verified.
        val sent = sync { RetrofitManager.model.userVerify("李雷", "110101199001011234", "front.jpeg", "back.jpeg").blockingFirst() }
        assertEquals(0, sent.optInt("retCode"))
        await { sync { RetrofitManager.model.kycStatus().blockingFirst() }.takeIf { it.optInt("status") == 2 } }
        val result = Robolectric.buildActivity(RealNameResultActivity::class.java,
            Intent(app, RealNameResultActivity::class.java).putExtra("status", 2)).setup().get()
        assertEquals("110101********1234", await { result.findViewById<TextView>(R.id.tv_idcard).text.toString().takeIf { it.isNotEmpty() } })
        assertEquals("李雷", result.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun job14_settingsLogOutEndsTheSessionOnBothSides() {
        val token = sync { Routes.login() }.token
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val logout = settings.findViewById<View>(R.id.btn_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        click(logout)
        await { if (settings.isFinishing) true else null }
        assertFalse(User.isLogin())
        assertNull(RetrofitManager.token)
        await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 1 } }
        RetrofitManager.token = token
        assertEquals(100002, sync { RetrofitManager.model.kycStatus().blockingFirst() }.optInt("retCode"))
    }

    @Test
    fun job15_anExpiredTokenOnTheSocketLogsOutAndOpensLogin() {
        sync { Routes.login() }
        await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 0 } }
        sync { RetrofitManager.model.loginOut().blockingFirst() }
        connectSocket(User.currentUser)
        assertEquals(16, await { lastSocketLogin()?.takeIf { it.optInt("code") != 0 } }.optInt("code"))
        val refresh = nextStarted()!!
        assertEquals("refresh_token", refresh.getStringExtra("action"))
        Robolectric.buildActivity(MainActivity::class.java, refresh).setup()
        assertFalse(User.isLogin())
        val next = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(next.toString(), LoginActivity::class.java.name in next)
    }
}
