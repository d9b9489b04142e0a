/*
 * Drives the account screens under Robolectric against a local backend started for each test, and
 * checks both what the user sees (toasts, started screens, finishing) and what the server kept, by
 * logging in again through Routes or calling RetrofitManager.model directly. setUp resets Routes
 * for the new Application, starts the backend, subscribes to the socket's LOGIN answers into
 * socketLogins and then gets the UserService; tearDown unsubscribes, disconnects and stops the
 * backend. The small helpers wrap polling, typing, clicking and dialog handling, so each test
 * reads as a user's steps. In a socket login record, info.visit is 1 for a visitor login and 0 for
 * a user login, and several tests wait on that.
 */
package ai.rrr.rwp

import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.ui.activity.BindPhoneActivity
import ai.rrr.rwp.ui.activity.EditPasswordOldActivity
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.SetPasswordActivity
import ai.rrr.rwp.ui.activity.SettingActivity
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import backend.AccountArea
import backend.BackendServer
import bizsocket.core.ResponseHandler
import bizsocket.tcp.Packet
import okio.ByteString
import org.json.JSONObject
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
import com.yalantis.ucrop.UCrop
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import rwp.account.internal.ChangePwdActivity
import rwp.account.internal.CountryCodeActivity
import rwp.account.internal.RealNameActivity
import rwp.account.internal.RealNameResultActivity
import rwp.account.internal.RecoveryAccountActivity
import rwp.account.internal.RegisterEmailActivity
import rwp.account.internal.RegisterPhoneActivity
import rwp.account.internal.SetNicknameActivity
import rwp.user.export.UserService
import rwp.user.export.currentUser
import rwp.user.export.get
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences
import rwp.user.internal.LoginActivity
import rwp.user.internal.connectSocket

/** Jobs 7-15: log in, wallet login, register, nickname, passwords, real-name check, settings and logout, expiry. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, not a stored value, so each read returns the Application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()
    /**
     * Written from socket callbacks and read from the test thread; every read and write
     * synchronizes on the list itself.
     */
    private val socketLogins = ArrayList<JSONObject>()

    @Before
    fun setUp() {
        Routes.reset(app)
        backend.start()
        // This test instance is the subscription key, and tearDown passes the same key to
        // unsubscribe.
        TradeClient.registerNotify(this, RwpCmd.LOGIN, object : ResponseHandler {
            override fun sendSuccessMessage(command: Int, requestBody: ByteString?, packet: Packet) {
                // Each LOGIN answer's content is parsed as JSON and appended, so the newest entry
                // is last.
                synchronized(socketLogins) { socketLogins.add(JSONObject(packet.content)) }
            }

            // Failures are not recorded, so a test waiting on a socket login just sees no new
            // entry.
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

    /**
     * Returns null while no answer has arrived, which keeps an await around it waiting.
     */
    private fun lastSocketLogin(): JSONObject? = synchronized(socketLogins) { socketLogins.lastOrNull() }

    /**
     * showedToast looks through every toast shown so far in the test, not only the latest; false
     * is mapped to null so await keeps polling.
     */
    private fun assertToast(text: String) = await { if (ShadowToast.showedToast(text)) true else null }

    private fun type(root: Activity, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /**
     * performClick returns true only when a click listener ran, so a view with no listener fails
     * the test here.
     */
    private fun click(v: View) = assertTrue(v.performClick())

    /**
     * Each call takes the oldest started intent off the queue. Null while nothing new has started,
     * so await waits for the next start.
     */
    private fun nextStarted(): Intent? = await { shadowOf(app).nextStartedActivity }

    /** Presses the captcha dialog's button, as a user who passes the check. */
    private fun passCaptcha() {
        // The newest dialog is taken to be the captcha; findButton then clicks the first Button
        // found in its view tree.
        val dialog: Dialog = await { ShadowDialog.getLatestDialog() }
        click(await { findButton(dialog.window!!.decorView) })
    }

    /** Waits for the image captcha dialog's picture from the stand-in, then types what [typed] makes of its code. */
    private fun answerImageCaptcha(typed: (String) -> String = { it }) {
        // takeIf isShowing skips a dialog that is already closed, such as the captcha dialog from
        // an earlier wrong attempt.
        val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // Waiting for the bitmap means the image request has finished, so the backend holds a
        // captcha for the current token before captchaOf reads it.
        await { (dialog.findViewById<ImageView>(R.id.iv).drawable as? BitmapDrawable)?.bitmap }
        // The backend keys captchas by RetrofitManager.token, so this is the code of the picture
        // that was just shown.
        val shown = backend.area(AccountArea::class.java)!!.captchaOf(RetrofitManager.token)!!
        // With the default typed the right code goes in; a test passes another function to type a
        // wrong one.
        dialog.findViewById<EditText>(R.id.et).setText(typed(shown))
        click(dialog.findViewById(R.id.btn_confirm))
    }

    /**
     * Depth-first search in child order; returns the first Button, or null when the tree has none.
     */
    private fun findButton(v: View): Button? = v as? Button
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { findButton(g.getChildAt(it)) }.firstOrNull() }

    /**
     * Returns the activity and the ViewPager page that holds et_account, so later lookups by id
     * find that page's btn_login and not a view with the same id on another page.
     */
    private fun loginScreen(): Pair<LoginActivity, View> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var page: View = login.findViewById(R.id.et_account)
        // Walks up the parents until the direct child of the ViewPager. Precondition: et_account
        // must sit inside a ViewPager, or the walk reaches a parent that is not a View and the
        // cast fails.
        while (page.parent !is ViewPager) page = page.parent as View
        return login to page
    }

    @Test
    fun job7_passwordLoginKeepsTheUserAndLogsTheSocketInWithItsToken() {
        // The socket comes up as a visitor (a reconnect of an earlier session's socket may answer after it).
        await { synchronized(socketLogins) { socketLogins.any { it.optJSONObject("info")?.optInt("visit") == 1 } }.takeIf { it } }
        val (login, page) = loginScreen()
        type(login, R.id.et_account, "13800000000")
        type(login, R.id.et_pwd, "654321")
        click(page.findViewById(R.id.btn_login))
        // The wrong password 654321 must be refused by the server with this toast and leave the
        // user logged out.
        assertToast("密码错误")
        assertFalse(User.isLogin())
        type(login, R.id.et_pwd, "123456")
        click(page.findViewById(R.id.btn_login))
        await { if (User.isLogin()) true else null }
        assertTrue(login.isFinishing)
        // The HTTP client must carry the new session's token.
        assertEquals(User.currentUser!!.token, RetrofitManager.token)
        // Waits for a user login (visit 0); a newer visitor entry (visit 1) keeps the block
        // returning null.
        val info = await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 0 } }
        assertEquals(User.currentUser!!.uid, info.optString("uid"))
        // After a logout from Settings the login screen opens with the remembered account, and logs in again.
        click(Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById(R.id.btn_logout))
        await { if (User.isLogin()) null else true }
        val (again, page2) = loginScreen()
        // The account field is filled from the last login, so only the password needs typing.
        assertEquals("13800000000", page2.findViewById<EditText>(R.id.et_account).text.toString())
        type(again, R.id.et_pwd, "123456")
        click(page2.findViewById(R.id.btn_login))
        await { if (User.isLogin()) true else null }
    }

    @Test
    fun job7_loginChecksItsFieldsBeforeAnyRequest() {
        val (login, page) = loginScreen()
        // An empty account is refused on the screen with acc_empty_hint.
        type(login, R.id.et_account, "")
        click(page.findViewById(R.id.btn_login))
        assertToast(app.getString(R.string.acc_empty_hint))
        // "1380000" has only 7 digits, so it is refused with email_empty_phone before any request,
        // and the user stays logged out.
        type(login, R.id.et_account, "1380000")
        type(login, R.id.et_pwd, "123456")
        click(page.findViewById(R.id.btn_login))
        assertToast(app.getString(R.string.email_empty_phone))
        assertFalse(User.isLogin())
    }

    @Test
    fun job8_walletLoginBindsAPhoneOnceAndThenLogsInDirectly() {
        val (login, page) = loginScreen()
        // The wallet login button starts BindPhoneActivity on the first use, because no phone is
        // bound yet.
        click(page.findViewById(R.id.img_mykey))
        val bind = nextStarted()!!
        assertEquals(BindPhoneActivity::class.java.name, bind.component?.className)
        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java, bind).setup().get()
        type(screen, R.id.et_account, "13900000008")
        click(screen.findViewById(R.id.tv_get_code))
        val code = await { backend.lastSmsCode("13900000008") }
        // Picks a code that cannot be the real one: if the sent code is "000000", "111111" is
        // typed instead.
        type(screen, R.id.et_code, "000000".takeIf { it != code } ?: "111111")
        click(screen.findViewById(R.id.btn_login))
        assertToast("验证码错误")
        type(screen, R.id.et_code, code)
        click(screen.findViewById(R.id.btn_login))
        // A first bind goes on to SetNicknameActivity, and the session already holds the bound
        // mobile.
        assertEquals(SetNicknameActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("13900000008", User.currentUser!!.user.mobile)
        // After a logout through the service, the same login page's wallet button must log in
        // straight away and finish the login screen.
        UserService.get().onLogout()
        click(page.findViewById(R.id.img_mykey))
        await { if (User.isLogin()) true else null }
        assertEquals("13900000008", User.currentUser!!.user.mobile)
        assertTrue(login.isFinishing)
    }

    @Test
    fun job9_registerByPhoneWithTheImageCaptchaAndSmsCodeThenSetsANickname() {
        val screen = Robolectric.buildActivity(RegisterPhoneActivity::class.java).setup().get()
        // The country picker opens from rl_country and finishes on ib_close; the phone form stays
        // underneath.
        click(screen.findViewById(R.id.rl_country))
        val countries = nextStarted()!!
        assertEquals(CountryCodeActivity::class.java.name, countries.component?.className)
        val picker = Robolectric.buildActivity(CountryCodeActivity::class.java, countries).setup().get()
        click(picker.findViewById(R.id.ib_close))
        assertTrue(picker.isFinishing)
        // With no phone typed, the code button only shows phone_empty_hint.
        click(screen.findViewById(R.id.btn_code))
        assertToast(app.getString(R.string.phone_empty_hint))
        type(screen, R.id.et_account, "13900000009")
        click(screen.findViewById(R.id.btn_code))
        // The SMS code is sent only after the image captcha dialog is answered correctly.
        answerImageCaptcha()
        val code = await { backend.lastSmsCode("13900000009") }
        type(screen, R.id.et_code, code)
        type(screen, R.id.et_pwd, "pass99")
        click(screen.findViewById(R.id.btn_submit))
        // Submitting without the agreement checkbox ticked is refused with
        // user_agreement_not_empty.
        assertToast(app.getString(R.string.user_agreement_not_empty))
        screen.findViewById<android.widget.CheckBox>(R.id.cb).isChecked = true
        click(screen.findViewById(R.id.btn_submit))
        assertEquals(SetNicknameActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("13900000009", User.currentUser!!.user.mobile)
        // A fresh login with the new password proves that the server stored the account.
        assertEquals("13900000009", Routes.login("13900000009", "pass99").user.mobile)
    }

    @Test
    fun job9_registerByEmailSendsNoCodeForAWrongImageCaptcha() {
        val email = "li.lei@example.com"
        val screen = Robolectric.buildActivity(RegisterEmailActivity::class.java).setup().get()
        click(screen.findViewById(R.id.btn_code))
        assertToast(app.getString(R.string.email_empty_hint))
        type(screen, R.id.et_account, email)
        click(screen.findViewById(R.id.btn_code))
        // The lambda always types something other than the shown code: "0000" becomes "1111", and
        // any other code, such as "1234", becomes "0000".
        answerImageCaptcha { if (it == "0000") "1111" else "0000" }
        assertToast("图形验证码错误")
        // A wrong image captcha must not make the backend issue an SMS code for the address.
        assertNull(backend.lastSmsCode(email))
        // A second try opens a new captcha dialog; answerImageCaptcha skips the old one, which is
        // no longer showing.
        click(screen.findViewById(R.id.btn_code))
        answerImageCaptcha()
        val code = await { backend.lastSmsCode(email) }
        type(screen, R.id.et_code, code)
        type(screen, R.id.et_pwd, "mail99")
        screen.findViewById<android.widget.CheckBox>(R.id.cb).isChecked = true
        click(screen.findViewById(R.id.btn_submit))
        assertEquals(SetNicknameActivity::class.java.name, nextStarted()?.component?.className)
        // For an email registration the account's mobile field holds the email address.
        assertEquals(email, User.currentUser!!.user.mobile)
        assertEquals(email, Routes.login(email, "mail99").user.mobile)
    }

    @Test
    fun job10_nicknameIsSavedOnTheServerAndInTheSession() {
        Routes.login()
        val screen = Robolectric.buildActivity(SetNicknameActivity::class.java).setup().get()
        // An empty nickname is refused with a toast before any request.
        click(screen.findViewById(R.id.btn_confirm))
        assertToast("请输入你的昵称")
        type(screen, R.id.et_nickname, "Trader Li")
        click(screen.findViewById(R.id.btn_confirm))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("Trader Li", User.currentUser!!.user.nickname)
        assertEquals("Trader Li", Routes.login().user.nickname)
    }

    @Test
    fun job11_recoverThePasswordWithTheResetCode() {
        val screen = Robolectric.buildActivity(RecoveryAccountActivity::class.java).setup().get()
        type(screen, R.id.et_account, "13800000000")
        click(screen.findViewById(R.id.btn_code))
        // The code button first shows the captcha dialog; the SMS code is sent only after it is
        // passed.
        passCaptcha()
        val code = await { backend.lastSmsCode("13800000000") }
        type(screen, R.id.et_code, code)
        click(screen.findViewById(R.id.btn_submit))
        // A code without a new password is refused with pwd_empty_hint.
        assertToast(app.getString(R.string.pwd_empty_hint))
        type(screen, R.id.et_pwd, "newpass1")
        click(screen.findViewById(R.id.btn_submit))
        // On success the screen shows the toast and finishes; the new password then works for a
        // fresh login.
        assertToast("密码重置成功")
        assertTrue(screen.isFinishing)
        assertEquals("13800000000", Routes.login("13800000000", "newpass1").user.mobile)
    }

    @Test
    fun job12_changePasswordRefusesAWrongOldOneThenForcesANewLogin() {
        Routes.login()
        val screen = Robolectric.buildActivity(EditPasswordOldActivity::class.java).setup().get()
        type(screen, R.id.et_pwd_old, "000000")
        type(screen, R.id.et_pwd, "abc12345")
        click(screen.findViewById(R.id.btn_login))
        // A wrong old password is refused and leaves the session alive.
        assertToast("原密码错误")
        assertTrue(User.isLogin())
        type(screen, R.id.et_pwd_old, "123456")
        click(screen.findViewById(R.id.btn_login))
        // A successful change opens LoginActivity and logs the user out, so the new password must
        // be used for the next login.
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertFalse(User.isLogin())
        assertEquals("13800000000", Routes.login("13800000000", "abc12345").user.mobile)
    }

    @Test
    fun job12_changePwdScreenNeedsTheOldPasswordAndSetsTheNewOne() {
        Routes.login()
        val screen = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        type(screen, R.id.et_pwd, "xyz789")
        click(screen.findViewById(R.id.btn_submit))
        // The checks run in order: the original password, then the repeat field (still empty, so
        // pwd_empty_hint), then equality ("xyz780" against "xyz789"), and only then the request.
        assertToast(app.getString(R.string.rigin_pwd_empty_hint))
        type(screen, R.id.et_original_pwd, "123456")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.pwd_empty_hint))
        type(screen, R.id.et_pwd_repeat, "xyz780")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.pwd_not_equals))
        type(screen, R.id.et_pwd_repeat, "xyz789")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.modify_success))
        assertTrue(screen.isFinishing)
        // The screen finishes with RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("13800000000", Routes.login("13800000000", "xyz789").user.mobile)
    }

    @Test
    fun job12_aUserWithoutAPasswordSetsOneFromSettingsWithTheSmsCode() {
        // A quick register by SMS code, as LoginActivity's code page does: no password yet.
        val mobile = "13900000012"
        // Registers by SMS code with an empty password, through the same model calls as the login
        // screen's code page.
        RetrofitManager.model.sendRegisterVCode(mobile, "reg", "", "").get()
        val user = RetrofitManager.model.codeRegister(mobile, "", backend.lastSmsCode(mobile), "android").get().retData
        UserService.get().onLogin(user)
        // hasPwd is copied into the app's preferences, because Settings reads it to choose which
        // password screen stv_password opens.
        AppConfigSharedPreferences.getSharedPreferences(app).hasPwd = user.user.has_pwd
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(settings.findViewById(R.id.stv_password))
        val set = nextStarted()!!
        assertEquals(SetPasswordActivity::class.java.name, set.component?.className)
        val screen = Robolectric.buildActivity(SetPasswordActivity::class.java, set).setup().get()
        click(screen.findViewById(R.id.tv_get_code))
        val code = await { backend.lastSmsCode(mobile) }
        type(screen, R.id.et_pwd, "setpw1")
        // Same trick as in job8: a code that cannot match the one just sent.
        type(screen, R.id.et_code, "000000".takeIf { it != code } ?: "111111")
        click(screen.findViewById(R.id.btn_login))
        assertToast("验证码错误")
        type(screen, R.id.et_code, code)
        click(screen.findViewById(R.id.btn_login))
        assertToast("密码设置成功")
        assertTrue(screen.isFinishing)
        // The password set through the SMS code now works for a normal login.
        assertEquals(mobile, Routes.login(mobile, "setpw1").user.mobile)
    }

    @Test
    fun job13_realNamePicturesAreUploadedThenSubmittedAndApproved() {
        Routes.login()
        val screen = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        // A picture is uploaded with the token that the screen asks for at its start.
        val token = RealNameActivity::class.java.getDeclaredField("qiniuToken").apply { isAccessible = true }
        await { (token.get(screen) as String).ifEmpty { null } }
        type(screen, R.id.et_name, "李雷")
        type(screen, R.id.et_idcard, "1101011990010112")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.full_correct_certificate_hint))
        type(screen, R.id.et_idcard, "110101199001011234")
        click(screen.findViewById(R.id.btn_submit))
        assertToast(app.getString(R.string.idimg1_empty_hint))
        // Writes a blank 480 by 300 PNG into the cache to serve as the card photo.
        val photo = File(app.cacheDir, "card.png").also { ImageIO.write(BufferedImage(480, 300, BufferedImage.TYPE_INT_RGB), "png", it) }
        for ((card, slot) in listOf(R.id.cl_card to R.id.iv_card1, R.id.cl_card2 to R.id.iv_card2)) {
            // The picker answers with the photo's path, then the crop screen with the cropped copy.
            click(screen.findViewById(card))
            val pick = shadowOf(screen).nextStartedActivityForResult
            // Answers the picker with a "result" list holding the photo's path; the screen then
            // starts the crop screen for it.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("result", arrayListOf(photo.path)))
            val crop = shadowOf(screen).nextStartedActivityForResult.intent
            val out = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
            // Copies the input file to the crop output URI, so the screen receives a cropped file
            // that exists.
            File(crop.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!.path!!).copyTo(File(out.path!!), true)
            shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
            // The slot's tag becomes a String once that picture's upload has finished.
            await { screen.findViewById<View>(slot).tag as? String }
        }
        assertToast("上传图片成功")
        click(screen.findViewById(R.id.btn_submit))
        // Submitting opens RealNameResultActivity for a result with status 1 and finishes this
        // screen.
        val review = await { shadowOf(screen).nextStartedActivityForResult }.intent
        assertEquals(RealNameResultActivity::class.java.name, review.component?.className)
        assertEquals(1, review.getIntExtra("status", 0))
        assertTrue(screen.isFinishing)
        // Polls kycStatus until the backend reports status 2, the approved state that the result
        // screen is then built with.
        await { RetrofitManager.model.kycStatus().get().takeIf { it.optInt("status") == 2 } }
        val result = Robolectric.buildActivity(RealNameResultActivity::class.java,
            Intent(app, RealNameResultActivity::class.java).putExtra("status", 2)).setup().get()
        // The ID shows its first 6 and last 4 digits with the 8 between them masked: 110101 + 8
        // stars + 1234.
        assertEquals("110101********1234", await { result.findViewById<TextView>(R.id.tv_idcard).text.toString().takeIf { it.isNotEmpty() } })
        assertEquals("李雷", result.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun job14_settingsLogOutEndsTheSessionOnBothSides() {
        // Keeps the token so the server side of the logout can be checked after the app has
        // cleared it.
        val token = Routes.login().token
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val logout = settings.findViewById<View>(R.id.btn_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        click(logout)
        await { if (settings.isFinishing) true else null }
        assertFalse(User.isLogin())
        assertNull(RetrofitManager.token)
        // After logout the socket logs in again as a visitor.
        await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 1 } }
        RetrofitManager.token = token
        // With the old token put back, the server must answer kycStatus with retCode 100002 rather
        // than the user's status.
        assertEquals(100002, RetrofitManager.model.kycStatus().get().optInt("retCode"))
    }

    @Test
    fun job15_anExpiredTokenOnTheSocketLogsOutAndOpensLogin() {
        Routes.login()
        await { lastSocketLogin()?.optJSONObject("info")?.takeIf { it.optInt("visit") == 0 } }
        // Ends the session on the server while the app still holds the user, so the next socket
        // login uses a token the server no longer accepts.
        RetrofitManager.model.loginOut().get()
        connectSocket(User.currentUser)
        // Waits for a socket login answer with a non-zero code and expects 16.
        assertEquals(16, await { lastSocketLogin()?.takeIf { it.optInt("code") != 0 } }.optInt("code"))
        // The app answers by starting an activity whose action extra is refresh_token; building
        // MainActivity with that intent logs out.
        val refresh = nextStarted()!!
        assertEquals("refresh_token", refresh.getStringExtra("action"))
        Robolectric.buildActivity(MainActivity::class.java, refresh).setup()
        assertFalse(User.isLogin())
        // Drains every started activity; the list is used as the failure message when
        // LoginActivity is not among them.
        val next = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(next.toString(), LoginActivity::class.java.name in next)
    }
}
