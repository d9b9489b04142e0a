/*
 * Drives the app's start-up screens under Robolectric, with a BackendServer started before each
 * test and stopped after it. Activities are built directly, and nextStarted pops whichever
 * activity they asked to start, so most tests assert on the class name of that next intent. idle
 * gives background and posted work about half a second to finish. The tests cover config and
 * storage set-up, splash routing and permissions, the guide pager, the main shell's tabs, the
 * show_zd action and deep links through SchemeFilterActivity and ARouter.
 */
package ai.rrr.rwp

import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.ui.Fragment.WebHomeFragment
import ai.rrr.rwp.ui.activity.GuideActivity
import ai.rrr.rwp.ui.widget.BottomBarView
import ai.rrr.rwp.ui.activity.MainActivity
import ai.rrr.rwp.ui.activity.NotFoundActivity
import ai.rrr.rwp.ui.activity.SchemeFilterActivity
import ai.rrr.rwp.ui.activity.SplashActivity
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import com.alibaba.android.arouter.facade.service.PathReplaceService
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rwp.home.TradeFragment
import rwp.newsstream.NewsStreamFragment
import rwp.user.internal.LoginActivity

/** Jobs 1-5: the app's start, the splash, the guide, the main shell and deep links. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendServer()

    @Before
    fun setUp() {
        Routes.reset(app)
        backend.start()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call sees the next
     * start, or null once none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Waits for nothing in particular: ten rounds of a 50 ms sleep and a main-looper idle, about
     * 500 ms, so work on other threads can post its results and have them run.
     */
    private fun idle() {
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun appStartSetsUpConfigStorageAndRoutes() {
        assertEquals("release", ConfigCenter.env)
        // The socket host is the loopback address, where the BackendServer started in setUp
        // listens.
        assertEquals("127.0.0.1", ConfigCenter.getString("socket_host"))
        assertSame(app, Utils.getContext().applicationContext)
        Hawk.put("k", "v")
        assertEquals("v", Hawk.get<String>("k"))
        // A non-null PathReplaceService shows that ARouter was initialised and its services
        // registered.
        assertNotNull(ARouter.getInstance().navigation(PathReplaceService::class.java))
    }

    private fun launchSplash() {
        // Both permissions are granted first, so the splash goes straight on instead of stopping
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        idle()
    }

    @Test
    fun splashOpensTheGuideOnFirstLaunchAndMainAfterwards() {
        launchSplash()
        assertEquals(GuideActivity::class.java.name, nextStarted()?.component?.className)
        // Routes.reset runs only in setUp, so the second launch sees what the first stored and
        // goes to MainActivity instead of the guide.
        launchSplash()
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun splashAsksForItsPermissionsAndGoesOnOnceGranted() {
        // No permissions are granted here, so the splash asks for both.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                request.requestedPermissions.toList())
        // Pops any start made before the grant, so the assertion below sees only the one that
        // follows it.
        nextStarted()
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // 0 is PackageManager.PERMISSION_GRANTED, one result for each of the two requested
        // permissions.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        idle()
        assertEquals(GuideActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun guideShowsThreePagesAndTheLastOpensMain() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.count)
        // Index 2 is the last of the three pages.
        pager.currentItem = 2
        idle()
        // The pager keeps neighbouring pages as children too. single therefore asserts that
        // exactly one page image, that of the last page, has a click listener.
        val images = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ImageView>(R.id.iv) }
        assertTrue(images.single { it.hasOnClickListeners() }.performClick())
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun mainOpensWithItsBottomBarAndSwitchesTabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // single with isVisible fails if no fragment or more than one fragment is shown.
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is WebHomeFragment)
        main.findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_news)
        idle()
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is NewsStreamFragment)
    }

    @Test
    fun theShowZdActionOpensTheTradeTabsSignalChartAndItsGuideOnce() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The charts of a trade tab that was never shown are not attached yet: the guide needs them.
        controller.get().findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_trading)
        idle()
        // newIntent hands the intent to the already running MainActivity, as a second start of it
        // would.
        controller.newIntent(Intent().putExtra("action", "show_zd"))
        idle()
        val trade = controller.get().supportFragmentManager.fragments.single { it.isVisible } as TradeFragment
        val tabs = trade.view!!.findViewById<TabLayout>(R.id.chart_tab_layout)
        // show_zd selects the last chart tab.
        assertEquals(tabs.tabCount - 1, tabs.selectedTabPosition)
        val guide = ShadowDialog.getLatestDialog()
        assertEquals("涨跌信号说明", guide.findViewById<TextView>(R.id.tv_title).text.toString())
        guide.dismiss()
        // With tab 0 selected and the guide dismissed, a second show_zd must select the last tab
        // again but must not show the guide again.
        tabs.getTabAt(0)!!.select()
        controller.newIntent(Intent().putExtra("action", "show_zd"))
        idle()
        assertEquals(tabs.tabCount - 1, tabs.selectedTabPosition)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * Opens the link the way the system would, with ACTION_VIEW on SchemeFilterActivity, and
     * returns the activity it led to.
     */
    private fun openLink(link: String): Intent? {
        Robolectric.buildActivity(SchemeFilterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        idle()
        return nextStarted()
    }

    @Test
    fun aLinkToAGatedPathAsksAVisitorToLogInFirst() {
        val intent = openLink("rwp://rwp.app/rwp/recharge")
        assertEquals(LoginActivity::class.java.name, intent?.component?.className)
        // The login intent carries the original link in scheme_uri.
        assertEquals(Uri.parse("rwp://rwp.app/rwp/recharge"), intent?.getParcelableExtra<Uri>("scheme_uri"))
    }

    @Test
    fun anOpenPathGoesThroughMainWithTheLink() {
        val intent = openLink("rwp://rwp.app/rwp/message_center")
        assertEquals(MainActivity::class.java.name, intent?.component?.className)
        // An open path is handed to MainActivity in scheme_uri instead of being opened directly.
        assertEquals("/rwp/message_center", intent?.getParcelableExtra<Uri>("scheme_uri")?.path)
    }

    @Test
    fun oldPathsAreReplacedAndUnknownOnesDegradeToNotFound() {
        val replace = ARouter.getInstance().navigation(PathReplaceService::class.java)
        // Paths under /rwp are rewritten to each module's own path.
        assertEquals("/user/login", replace.forString("/rwp/login"))
        assertEquals("/fund/recharge", replace.forString("/rwp/recharge"))
        // A path with no route degrades to NotFoundActivity instead of failing.
        ARouter.getInstance().build("/nothing/here").navigation(app)
        idle()
        assertEquals(NotFoundActivity::class.java.name, nextStarted()?.component?.className)
    }
}
