/*
 * Drives the app's background features under Robolectric against a local backend: push binding and
 * push taps, the update dialog, the offline H5 package, the quote ball, socket reconnection,
 * profit and loss colours, and analytics. Services are not run by Robolectric, so
 * runStartedServices pops each started IntentService and calls its onHandleIntent on the test
 * thread. idle gives background threads time and then runs what they posted to the main looper.
 * Tests reach backend state through area, and app state through Hawk, LocalSpHelper, ColorService
 * and the shadows.
 */
package ai.rrr.rwp

import ai.rrr.rwp.apn.MiMessageReceiver
import ai.rrr.rwp.apn.PushModule
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.NotFoundActivity
import ai.rrr.rwp.ui.activity.ProfitLossSettingActivity
import ai.rrr.rwp.ui.activity.SchemeFilterActivity
import ai.rrr.rwp.ui.activity.SettingActivity
import ai.rrr.rwp.ui.activity.SplashActivity
import ai.rrr.rwp.ui.widget.BBJBridgeWebViewClient
import ai.rrr.rwp.utils.local.LocalSpHelper
import ai.rrr.rwp.utils.services.LocalUpdateIntentService
import android.Manifest
import android.app.AlertDialog
import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import backend.BackendServer
import backend.BackgroundArea
import com.bbj.framework.hybrid.BridgeWebView
import com.igexin.sdk.PushManager
import com.orhanobut.hawk.Hawk
import com.tencent.bugly.Bugly
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import rwp.profile.ProfitLossSettingDialog
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.internal.LoginActivity
import rwp.user.internal.connectSocket
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import ai.rrr.rwp.socket.internal.NetWorkStateReceiver
import bizsocket.tcp.ConnectionListener
import bizsocket.tcp.SocketConnection

/** Jobs 44-50: push, app update, the offline H5 package, the quote float ball, reconnect, colours, analytics. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()
    /**
     * Looked up from the backend on every read, so it always refers to the backend this test
     * started.
     */
    private val area get() = BackgroundArea.of(backend)

    @Before
    fun setUp() {
        Routes.reset(app)
        backend.start()
    }

    @After
    fun tearDown() {
        TradeClient.disconnect()
        backend.stop()
    }

    /**
     * Ten rounds of a 50 ms sleep followed by running the main looper, about half a second, so
     * work posted from other threads gets run.
     */
    private fun idle() = repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    private fun drainStarted() {
        // Empties the started-activity queue so the next nextStartedActivity returns only
        // something started afterwards.
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    /** Runs the services that the app started, in order, as the system would. */
    private fun runStartedServices() {
        while (true) {
            // Each intent is taken off the queue, so a service started by a handled service is run
            // in a later round of the same loop.
            val intent = shadowOf(app).nextStartedService ?: return
            val type = Class.forName(intent.component!!.className)
            // Services that are not IntentServices are taken off the queue and not run.
            if (!IntentService::class.java.isAssignableFrom(type)) continue
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(type as Class<IntentService>, intent).create().get()
            // onHandleIntent is protected, so it is called by reflection, synchronously, on the
            // test thread.
            IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                    .apply { isAccessible = true }.invoke(service, intent)
        }
    }

    /**
     * Built lazily on first use; JUnit makes a new test instance for each test, so each test gets
     * its own screen.
     */
    private val screen by lazy { Robolectric.buildActivity(NotFoundActivity::class.java).setup() }

    /** The app's one screen stops (home pressed), then starts again. */
    private fun toBackgroundAndBack(between: () -> Unit) {
        screen.pause().stop()
        between()
        screen.restart().resume()
    }

    @Test
    fun pushBindsTheDeviceToTheUserAndUnbindsItAtLogout() {
        // Routes.reset made a new UserService: join push to it as App.onCreate did to the first one.
        PushModule.install(app, "release")
        val user = Routes.login()
        // Both permissions are granted before the return to the foreground, when the push SDK is
        // started again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        toBackgroundAndBack {} // PushModule starts Getui again on return, now with its permissions
        runStartedServices()
        val clientId = PushManager.getInstance().getClientid(app)
        assertNotNull(clientId)
        // Waits until the backend has bound the push client id to the logged-in user's uid.
        assertEquals(user.uid, await { area.boundUid(clientId) })
        UserService.get().onLogout()
        // Logout must remove the binding, while the backend still keeps the device record.
        await { if (area.boundUid(clientId) == null) true else null }
        assertTrue(area.knowsDevice(clientId))
    }

    @Test
    fun aPushPayloadOpensItsScreenThroughTheFilter() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        toBackgroundAndBack {}
        runStartedServices()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun deliver(payload: String) {
            PushManager.getInstance().deliverMessage(app, payload.toByteArray())
            runStartedServices()
        }
        // A payload that is not JSON must post no notification.
        deliver("not json")
        assertEquals(0, notifications.allNotifications.size)
        // A payload of _type none posts a notification whose tap intent carries no scheme_uri.
        deliver("""{"title":"","content":"c1","optionMap":{"_type":"none","url":"rwp://rwp.app/rwp/recharge"}}""")
        val plain = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent
        assertNull(plain.getParcelableExtra<Uri>("scheme_uri"))
        // A payload of _type nav posts a notification whose tap opens SchemeFilterActivity.
        deliver("""{"title":"入金","content":"c2","optionMap":{"_type":"nav","url":"rwp://rwp.app/rwp/recharge"}}""")
        val tap = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent
        assertEquals(SchemeFilterActivity::class.java.name, tap.component?.className)
        // A visitor tapping it is sent to log in first, the link kept for afterwards.
        drainStarted()
        // Nobody is logged in here, so the filter must start LoginActivity and carry the link as
        // scheme_uri.
        Robolectric.buildActivity(SchemeFilterActivity::class.java, tap).setup()
        idle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertEquals(Uri.parse("rwp://rwp.app/rwp/recharge"), next?.getParcelableExtra<Uri>("scheme_uri"))
        // A MiPush tap goes through /rwp/filter too; a payload that is not JSON opens nothing.
        val mi = MiMessageReceiver()
        drainStarted()
        // A MiPush click with a payload that is not JSON starts no activity.
        mi.onNotificationMessageClicked(app, MiPushMessage("m1", "oops"))
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        mi.onNotificationMessageClicked(app, MiPushMessage("m2", """{"optionMap":{"_type":"nav","url":"rwp://rwp.app/rwp/recharge"}}"""))
        idle()
        val filter = shadowOf(app).nextStartedActivity
        assertEquals(SchemeFilterActivity::class.java.name, filter?.component?.className)
        assertEquals("/rwp/recharge", filter?.getParcelableExtra<Uri>("scheme_uri")?.path)
    }

    private fun updateDialogOnResume(): AlertDialog? {
        // Remembers the dialog shown before, so an old one is not taken for a new prompt.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Compared by identity; a dialog that is not showing counts as no prompt.
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== before && it.isShowing }
    }

    @Test
    fun theUpdateCheckComparesVersionsAndOffersOrForcesTheNewOne() {
        // The app is 1.0.0; the check compares version names as strings.
        assertNull(updateDialogOnResume())
        // A lower version, 0.9.9, must not prompt.
        area.release("0.9.9", false)
        assertNull(updateDialogOnResume())
        area.release("1.0.1", false)
        val offer = updateDialogOnResume()!!
        assertEquals("是否升级到1.0.1版本？", shadowOf(offer).title.toString())
        // An optional update can be cancelled and keeps its negative button.
        assertTrue(shadowOf(offer).isCancelable)
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        area.release("1.1.0", true)
        val forced = updateDialogOnResume()!!
        assertEquals("是否升级到1.1.0版本？", shadowOf(forced).title.toString())
        // A forced update cannot be cancelled and hides its negative button.
        assertFalse(shadowOf(forced).isCancelable)
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // 升级 downloads the stand-in's package and hands it to the installer through the app's FileProvider.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Skips other started activities until the ACTION_VIEW intent for the installer appears.
        val install = await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", install.type)
        // A content URI, not a file path, is handed to the installer.
        assertEquals("content", install.data?.scheme)
    }

    private fun launchSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // Started as the launcher would start it, with ACTION_MAIN and CATEGORY_LAUNCHER.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        idle()
    }

    @Test
    fun theOfflinePackageIsFetchedCheckedUnpackedAndServedByTheWebViewClient() {
        launchSplash() // first start: the bundled package is unpacked
        runStartedServices()
        // v1.1.9 is the version of the package bundled with the app.
        assertEquals("v1.1.9", LocalSpHelper.getVersion())
        launchSplash() // a later start: MainActivity asks site/get-plug
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // peekNextStartedService waits for the download service without taking it off the queue,
        // so runStartedServices still runs it.
        await { shadowOf(app).peekNextStartedService() }
        runStartedServices()
        // After the download the stored version and md5 are the backend's.
        assertEquals(area.plugVersion(), LocalSpHelper.getVersion())
        assertEquals(area.plugMd5(), LocalSpHelper.getMd5())
        val client = BBJBridgeWebViewClient(BridgeWebView(app))
        // A request to the resources host is answered from the unpacked package with the same
        // bytes as the backend's static file.
        val page = client.shouldInterceptRequest(BridgeWebView(app), "https://index.resources.example/user-agreement.html")
        val expected = File("stubs/backend/static/user-agreement.html").readText()
        assertEquals(expected, page!!.data.reader().readText())
        // A file missing from the package, or another host, is not intercepted and returns null.
        assertNull(client.shouldInterceptRequest(BridgeWebView(app), "https://index.resources.example/missing.html"))
        assertNull(client.shouldInterceptRequest(BridgeWebView(app), "https://other.example/user-agreement.html"))
    }

    @Test
    fun aPackageWhoseMd5DoesNotMatchIsNotUnpacked() {
        launchSplash()
        runStartedServices()
        val url = "http://127.0.0.1:18080/static/plug/${area.plugVersion()}.zip"
        // Passes a checksum other than the one the backend reports, so the download is not
        // unpacked and the version stays v1.1.9.
        LocalUpdateIntentService.startActionDownloadZip(app, url, "0".repeat(32), area.plugVersion(), "")
        runStartedServices()
        assertEquals("v1.1.9", LocalSpHelper.getVersion())
        // With the backend's md5 the same download is unpacked and the version moves on.
        LocalUpdateIntentService.startActionDownloadZip(app, url, area.plugMd5(), area.plugVersion(), "")
        runStartedServices()
        assertEquals(area.plugVersion(), LocalSpHelper.getVersion())
    }

    private fun floatBall(): TextView? =
            Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
                    .filterIsInstance<TextView>().lastOrNull()

    @Test
    fun theQuoteBallShowsWhileTheAppIsInTheBackgroundWithTheWidgetOn() {
        // With the widget setting off, no ball appears while the app is in the background.
        toBackgroundAndBack { assertNull(floatBall()) } // widget off: no ball
        Hawk.put("SP_KEY_QUOTE_WIDGET", true) // as the profile's setting switch stores it
        // Connects the socket without a user, so quotes can arrive.
        connectSocket(null)
        await { if (TradeClient.isConnected) true else null }
        toBackgroundAndBack {
            // The socket pushes btc's price each second; the ball shows it in place of "正在连接...".
            val price = await { floatBall()?.text?.toString()?.takeIf { it.matches(Regex("[0-9]+\\.[0-9]+")) } }
            assertTrue(price.toDouble() > 0)
        }
        idle()
        // Once the app is back in the foreground the ball is removed.
        assertNull(floatBall())
    }

    @Test
    fun theSocketReconnectsWhenTheNetworkComesBack() {
        // TradeClient.init registers the receiver once per process; each test has a new Application: start as afresh.
        TradeClient::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        UserService.get()
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NetWorkStateReceiver })
        connectSocket(null)
        await { if (TradeClient.isConnected) true else null }
        val retryIn = AtomicInteger()
        val retries = object : ConnectionListener {
            override fun connected(connection: SocketConnection?) {}
            override fun connectionClosed() {}
            override fun connectionClosedOnError(e: Exception?) {}
            // Records the delay of each retry the reconnection manager plans.
            override fun reconnectingIn(seconds: Int) = retryIn.set(seconds)
        }
        TradeClient.socketConnection.addConnectionListener(retries)
        try {
            backend.stop()
            // The reconnection manager's own tries come 1, 2, 3, 4 ... seconds apart: wait until the next is 4 s away.
            await { if (retryIn.get() >= 4) true else null }
            backend.start()
            val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetworkInfo
            // With no active network, the connectivity broadcast must not reconnect.
            shadowOf(manager).setActiveNetworkInfo(null)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
            assertFalse(TradeClient.isConnected) // no network yet: nothing to reconnect with
            shadowOf(manager).setActiveNetworkInfo(network)
            val sent = System.currentTimeMillis()
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            await { if (TradeClient.isConnected) true else null }
            // Measured from the broadcast: under 2500 ms, shorter than the 4 s retry the manager
            // had planned.
            assertTrue(System.currentTimeMillis() - sent < 2500)
        } finally {
            // Removed in finally so the listener does not outlive the test even when an assertion
            // fails.
            TradeClient.socketConnection.removeConnectionListener(retries)
        }
    }

    @Test
    fun profitAndLossColoursSwitchFromTheSettingDialogAndScreen() {
        Routes.login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.stv_profit_color).performClick()
        idle()
        // Exactly one ProfitLossSettingDialog must be in the fragment manager after the click.
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<ProfitLossSettingDialog>().single()
        dialog.view!!.findViewById<RadioGroup>(R.id.rg).check(R.id.rb_green_profit)
        dialog.view!!.findViewById<View>(R.id.sb_confirm).performClick()
        idle()
        assertFalse(ColorService.isProfitRedGreenLoss())
        // Green profit swaps the pair: profit takes ds_loss's colour and loss takes ds_profit's.
        assertEquals(app.getColor(R.color.ds_loss), ColorService.getProfitColor())
        assertEquals(app.getColor(R.color.ds_profit), ColorService.getLossColor())

        drainStarted()
        // Opens the setting screen by its route path; the intent is then taken from the
        // started-activity queue to build the screen.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/profile/profit_loss_setting").navigation(settings)
        val screen = Robolectric.buildActivity(ProfitLossSettingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The screen must start with the choice made in the dialog.
        assertEquals(R.id.rb_green_profit, screen.findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId)
        screen.findViewById<RadioGroup>(R.id.rg).check(R.id.rb_red_profit)
        drainStarted()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        idle()
        assertTrue(ColorService.isProfitRedGreenLoss())
        assertEquals(app.getColor(R.color.ds_profit), ColorService.getProfitColor())
        // Submitting on the screen switches back to red profit and opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun analyticsEventsAndBuglyRunAsTheCodeCallsThem() {
        assertNotNull(Bugly.applicationContext) // Bugly.init ran at the app's start
        Routes.login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.stv_profit_color).performClick()
        idle()
        // Opening the colour setting must log the event zdys1 under the umeng tag.
        assertTrue(ShadowLog.getLogsForTag("umeng").any { it.msg == "eventName: zdys1" })
    }
}
