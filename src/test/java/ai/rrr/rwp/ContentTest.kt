/*
 * Robolectric tests drive the app's content screens (news tabs, the H5 home page, web screens,
 * live room, message centre, help screens and support chat) against a local BackendServer that
 * starts before each test and stops after it. Each test builds activities, or adds fragments to a
 * host activity, and then uses await until lists, views or started intents appear. It checks them
 * against the same backend, queried directly through RetrofitManager or TradeClient. Bridge
 * handlers are reached through call, which feeds a message to the web view the way a page would
 * and reads the reply from the JavaScript the view evaluates.
 */
package ai.rrr.rwp

import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.ui.BBJBridgeWebView
import ai.rrr.rwp.ui.Fragment.RedPackage
import ai.rrr.rwp.ui.Fragment.WebHomeFragment
import ai.rrr.rwp.ui.activity.*
import ai.rrr.rwp.ui.widget.BottomBarView
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.bbj.framework.hybrid.BridgeWebView
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.BackpressureStrategy
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rwp.fund.internal.fragment.NormalNewsFragement
import rwp.fund.internal.fragment.PupilFragement
import rwp.home.ServicePoepleActivity
import rwp.im.IMAdapter
import rwp.im.ImActivity
import rwp.liveroom.LiveFragment
import rwp.liveroom.LiveroomActivity
import rwp.newsstream.FastNewsDetailActivity
import rwp.newsstream.FastNewsFragment
import rwp.newsstream.NewsStreamFragment
import rwp.trade.internal.model.WebUrlConfig
import rwp.user.internal.LoginActivity

/** Jobs 37-43: news, the H5 home tab, web pages, live room, message centre, help pages, support chat. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {
    /**
     * A getter, so each use reads the application Robolectric holds for the running test rather
     * than one captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * in setUp and stopped in tearDown.
     */
    private val backend = BackendServer()

    @Before
    fun setUp() {
        // Routes is reset against this test's application before the server starts or any screen
        // is built.
        Routes.reset(app)
        // Another test run on this machine may hold the ports for a while.
        for (i in 1..120) {
            // Tries up to 120 times, sleeping one second after each BindException, so it waits
            // about two minutes for the ports. Any other exception fails setUp at once. If every
            // try fails, the loop ends without an error.
            try { backend.start(); break } catch (e: java.net.BindException) { Thread.sleep(1000) }
        }
    }

    @After
    fun tearDown() {
        // The trade socket is closed while its server is still up, and only then is the server
        // stopped, freeing the ports for the next test's setUp.
        TradeClient.disconnect()
        backend.stop()
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so successive calls see
     * successive starts. The result is null when the intent names no component.
     */
    private fun started(): String? = await { shadowOf(app).nextStartedActivity }.component?.className

    /**
     * The cast is unchecked, so T is only what the caller claims. takeIf turns an empty list into
     * null, the same result as a list with no adapter yet.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> rows(root: View): List<T> = await {
        (root.findViewById<RecyclerView>(R.id.rc_view).adapter as? BaseQuickAdapter<T, *>)?.data?.takeIf { it.isNotEmpty() }
    }

    /**
     * findViewHolderForAdapterPosition gives null until the row at that position has been laid
     * out, so the lookup is wrapped in await like the rows themselves.
     */
    private fun row(root: View, position: Int, id: Int): View = await {
        root.findViewById<RecyclerView>(R.id.rc_view).findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(id)
    }

    /** Calls a handler of the app as a page does through the bridge and gives back the app's answer (null for a handler that answers nothing). */
    private var calls = 0

    /**
     * A message is built with the handler name, the data string and a fresh callbackId, then
     * passed to handlerReturnData as a one-element JSON array in the return URL form. The reply is
     * found by that id in the JavaScript the view evaluates next.
     */
    private fun call(web: BridgeWebView, handler: String, data: String, answers: Boolean = true): String? {
        web.flushMessageQueue()
        // The trailing underscore keeps ids from matching each other: the text "cb_10_" does not
        // contain "cb_1_", so a reply to call 10 is never taken as the reply to call 1.
        val id = "cb_${++calls}_"
        val message = JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id)
        web.handlerReturnData("yy://return/_fetchQueue/" + JSONArray().put(message))
        // A handler that answers nothing never evaluates a script carrying the id, so the method
        // returns straight after dispatching.
        if (!answers) return null
        // The cast reaches the platform WebView so Robolectric's shadow can report the last
        // evaluated script. A script without this call's id, such as an earlier reply, is passed
        // over.
        val js = await { shadowOf(web.view as android.webkit.WebView).lastEvaluatedJavascript?.takeIf { it.contains(id) } }
        // The script's argument, between the first "(" and the last ")", is a JSON string literal.
        // JSONTokener decodes it into a String, which is itself the JSON reply message. For
        // example, fn("{\"responseData\":\"x\"}") yields an object whose responseData is "x".
        val reply = JSONObject(JSONTokener(js.substringAfter("(").substringBeforeLast(")")).nextValue() as String)
        // optString gives an empty string when the reply carries no responseData.
        return reply.optString("responseData")
    }

    /**
     * The activity runs through its full lifecycle, and then the main looper is idled so that
     * posted work, such as fragment transactions, has run before the test inspects fragments.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun newsTabListsFlashNewsViewsAndReviewsAndCountsAVote() {
        // The device id is written before MainActivity is built, so anything read during startup
        // sees "device-1".
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val main = main()
        // Checking footer_news switches the bottom bar to the news screen. Its fragment is awaited
        // as the only NewsStreamFragment, and its child fragments are the news pages.
        main.findViewById<BottomBarView>(R.id.bottom_bar).check(R.id.footer_news)
        val pages = await { main.supportFragmentManager.fragments.filterIsInstance<NewsStreamFragment>().singleOrNull() }
                .childFragmentManager.fragments
        val fast = pages.filterIsInstance<FastNewsFragment>().single().view!!
        val flash = rows<NewsNormalModel>(fast)[0]
        // The first flash item's title must equal what the backend's detail call returns for the
        // same id.
        assertEquals(flash.title, RetrofitManager.model.newsDetail(flash.id!!).get().retData.title)
        // Clicking action_more on the first row is the vote. The await that follows holds until
        // the backend's detail reports see_more "1".
        row(fast, 0, R.id.action_more).performClick()
        await { RetrofitManager.model.newsDetail(flash.id!!).get().retData.takeIf { it.see_more == "1" } }
        assertTrue(rows<Any>(pages.filterIsInstance<PupilFragement>().single().view!!).isNotEmpty())
        val normal = pages.filterIsInstance<NormalNewsFragement>().single().view!!
        val review = rows<NewsNormalModel>(normal)[0]
        assertTrue(review.title!!.contains("日评"))
        // Starts queued by earlier clicks are cleared, so the next read is the one the review row
        // opens.
        shadowOf(app).clearNextStartedActivities()
        row(normal, 0, R.id.item_touch).performClick()
        val web = await { shadowOf(app).nextStartedActivity }
        assertTrue(web.getStringExtra("url").endsWith("site/news-detail?id=${review.id}"))
        // The tab left shown is the one the news screen opens on next time.
        main.findViewById<TabLayout>(R.id.news_tab_layout).getTabAt(2)!!.select()
        // A new NewsStreamFragment is made through the ARouter path and hosted in
        // NotFoundActivity, so it reads the stored tab when it opens.
        val again = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/newsstream/index").navigation() as NewsStreamFragment
        Robolectric.buildActivity(NotFoundActivity::class.java).setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, again).commitNow()
        assertEquals(2, again.view!!.findViewById<TabLayout>(R.id.news_tab_layout).selectedTabPosition)
        // The chart fragment's stored index stays 0, so the news screen keeps its tab under a
        // separate key.
        assertEquals(0, com.orhanobut.hawk.Hawk.get(ai.rrr.rwp.chart.fragments.ChartFragment.SP_LAST_SHOW_INDEX, 0))
    }

    @Test
    fun homeTabLoadsItsPageAndGivesTheTokenOnceLoggedIn() {
        // single throws unless exactly one WebHomeFragment is present.
        val home = main().supportFragmentManager.fragments.single { it is WebHomeFragment }
        val web = home.view!!.findViewById<BBJBridgeWebView>(R.id.bridegview)
        assertEquals(WebUrlConfig.getUrl(), web.url)
        // Before login, getToken answers JSON with an empty token. After Routes.login, the same
        // call carries the user's token.
        assertEquals("", JSONObject(call(web, "getToken", "")).getString("token"))
        val user = Routes.login()
        assertEquals(user.token, JSONObject(call(web, "getToken", "")).getString("token"))
    }

    @Test
    fun openUrlOpensTheScreenOfEachForm() {
        val web = main().supportFragmentManager.fragments.single { it is WebHomeFragment }.view!!.findViewById<BBJBridgeWebView>(R.id.bridegview)
        shadowOf(app).clearNextStartedActivities()
        // A bbjApp URL opens a native screen. recharge, asked for as a visitor, opens
        // LoginActivity instead, and gotoDeposit does the same at the end.
        call(web, "openUrl", """{"url":"bbjApp://aboutUs"}""", answers = false)
        assertEquals(AboutActivity::class.java.name, started())
        call(web, "openUrl", """{"url":"bbjApp://recharge"}""", answers = false)
        assertEquals(LoginActivity::class.java.name, started())
        call(web, "openUrl", """{"url":"basePath://redHome?a=1","title":"红包"}""", answers = false)
        val base = await { shadowOf(app).nextStartedActivity }
        assertEquals(WebUrlConfig.getUrl() + "redHome?a=1", base.getStringExtra("url"))
        call(web, "openUrl", """{"url":"https://other.example/p","title":"P"}""", answers = false)
        assertEquals("https://other.example/p", await { shadowOf(app).nextStartedActivity }.getStringExtra("url"))
        call(web, "gotoDeposit", "", answers = false)
        assertEquals(LoginActivity::class.java.name, started())
    }

    @Test
    fun webPagesLoadTheirUrlAndRedPackageGivesTheTokenOnlyToItsOwnHost() {
        val page = Intent(app, WebActivity::class.java).putExtra("url", "http://127.0.0.1:18080/static/x.html").putExtra("title", "活动")
        val activity = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        assertEquals("http://127.0.0.1:18080/static/x.html", activity.findViewById<BBJBridgeWebView>(R.id.web_x5).url)
        assertEquals("活动", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // WebNewActivity loads its own page, the setting web_new_url, whatever the intent's url.
        val newPage = Robolectric.buildActivity(WebNewActivity::class.java, Intent(page).setClass(app, WebNewActivity::class.java)).setup().get()
        // The setting's URL must also be served by the local backend, which the 200 check
        // confirms.
        val own = ConfigCenter.getString("web_new_url")
        assertEquals(own, newPage.findViewById<BBJBridgeWebView>(R.id.web_x5).url)
        assertEquals(200, (java.net.URL(own).openConnection() as java.net.HttpURLConnection).responseCode)

        val user = Routes.login()
        // WebActivity, too, gives the token only to a page of its own pages' host; it opens without a url.
        assertEquals("", JSONObject(call(activity.findViewById(R.id.web_x5), "getToken", "")).getString("token"))
        Robolectric.buildActivity(WebActivity::class.java).setup()
        // The live room gives the user's token and mobile only to a page of the app's own pages' host.
        val room = Robolectric.buildActivity(LiveroomActivity::class.java, Intent(page).setClass(app, LiveroomActivity::class.java)).setup().get()
        val roomWeb = room.findViewById<BridgeWebView>(R.id.web_x5)
        // With x.html loaded, the answer is the empty object. After loading a page under
        // WebUrlConfig.getUrl(), it holds the user's token as usertoken.
        assertEquals("{}", call(roomWeb, "get_user_info", ""))
        roomWeb.loadUrl(WebUrlConfig.getUrl() + "live")
        assertEquals(user.token, JSONObject(call(roomWeb, "get_user_info", "")).getString("usertoken"))
        val host = Robolectric.buildActivity(NotFoundActivity::class.java).setup().get()
        // RedPackage comes from the ARouter path and is added to a NotFoundActivity host so it has
        // a view and loads its own getUrl().
        val red = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/rwp/fragment/web").navigation() as RedPackage
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, red).commitNow()
        val web = red.view!!.findViewById<BBJBridgeWebView>(R.id.bridegview)
        assertEquals(red.getUrl(), web.url)
        assertEquals(user.token, JSONObject(call(web, "getToken", "")).getString("token"))
        // Once a page of another host is loaded, getToken answers with an empty token even though
        // the user is logged in.
        web.loadUrl("https://elsewhere.example/")
        assertEquals("", JSONObject(call(web, "getToken", "")).getString("token"))
        // A page set before the fragment is added is the one it loads.
        val set = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/rwp/fragment/web").navigation() as RedPackage
        set.setUrl("http://127.0.0.1:18080/static/x.html")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, set).commitNow()
        assertEquals("http://127.0.0.1:18080/static/x.html", set.view!!.findViewById<BBJBridgeWebView>(R.id.bridegview).url)
        // A page's gotoShareTimeNews opens the main screen on the news tab, from either web screen.
        for (news in listOf<BridgeWebView>(activity.findViewById(R.id.web_x5), web)) {
            shadowOf(app).clearNextStartedActivities()
            call(news, "gotoShareTimeNews", "")
            val opened = await { shadowOf(app).nextStartedActivity }
            // Pairs are compared so that one assertion checks both the started class and the
            // action extra "jpush".
            assertEquals(MainActivity::class.java.name to "jpush", opened.component?.className to opened.getStringExtra("action"))
        }
    }

    @Test
    fun liveRoomLoadsItsPagesAndShowsTheLongShortSplit() {
        // The toolbar title is expected to come from the page URL's title parameter, here 直播.
        val room = Intent(app, LiveroomActivity::class.java).putExtra("url", "http://127.0.0.1:18080/static/live.html?title=直播")
        val activity = Robolectric.buildActivity(LiveroomActivity::class.java, room).setup().get()
        assertEquals("直播", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The socket is opened as a visitor before the fragment is added and before the split is
        // requested through TradeClient.api.
        visitorSocket()
        val host = Robolectric.buildActivity(NotFoundActivity::class.java).setup().get()
        val live = LiveFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, live).commitNow()
        val view = live.view!!
        assertTrue(view.findViewById<BridgeWebView>(R.id.web_x5).url.endsWith("/web/liveroom"))
        // The layout shows 50% and a bar of 50/100 until the counts come: wait for the bar's total.
        val split = get(TradeClient.api.getBuyAndSell()).info!!
        // For example, buycount 30 and sellcount 70 give a bar with max 100 and progress 30.
        val total = split.buycount + split.sellcount
        assertTrue(total > 0)
        val bar = view.findViewById<rwp.liveroom.widget.ScaleView>(R.id.view_scale)
        await { bar.max.takeIf { it == total } }
        assertEquals(split.buycount, bar.progress)
        // The labels are compared as text against the model's own percentage methods plus "%".
        assertEquals("${split.getBuyPercentage()}%", view.findViewById<TextView>(R.id.tv_today_profit_scale).text.toString())
        assertEquals("${split.getSellPercentage()}%", view.findViewById<TextView>(R.id.tv_today_loss_scale).text.toString())
    }

    @Test
    fun messageCentreListsNoticesAndTheirRouteOpensTheFlashNews() {
        // Login comes first: aVisitorGetsNoMessages shows that a visitor's message request gets a
        // non-zero retCode.
        Routes.login()
        assertTrue(RetrofitManager.model.getUnreadMsgCount().get().retData.count!!.toInt() > 0)
        val centre = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        val notice = rows<ai.rrr.rwp.http.bean.Message>(centre.window.decorView)[0]
        assertEquals("大行情波动", notice.title)
        // Clicking cl_handle on the first notice opens the flash news detail, with the id taken
        // from the notice's route_json.
        row(centre.window.decorView, 0, R.id.cl_handle).performClick()
        val open = await { shadowOf(app).nextStartedActivity }
        assertEquals(FastNewsDetailActivity::class.java.name, open.component?.className)
        val id = JSONObject(notice.route_json).getString("id").toInt()
        assertEquals(id, open.getIntExtra("id", 0))
        val detail = Robolectric.buildActivity(FastNewsDetailActivity::class.java, open).setup().get()
        // The detail screen's title text must become the notice's content.
        await { detail.findViewById<TextView>(R.id.text_title).text.toString().takeIf { it == notice.content } }
        RetrofitManager.model.readAllMsg().get()
        // The unread count is a string here, so after readAllMsg it is compared with "0".
        assertEquals("0", RetrofitManager.model.getUnreadMsgCount().get().retData.count)
        Robolectric.buildActivity(rwp.home.MessageActivity::class.java).setup()
    }

    @Test
    fun aVisitorGetsNoMessages() {
        // With no token, requests go out as a visitor.
        RetrofitManager.token = null
        val error = RetrofitManager.model.getMessages(null).map { it.retCode }.get()
        assertNotEquals(0, error)
    }

    @Test
    fun helpScreensListTheFaqAndShowTheServiceContacts() {
        val faq = Robolectric.buildActivity(CommonQuestionActivity::class.java).setup().get()
        val first = rows<ai.rrr.rwp.http.bean.CQAModel>(faq.window.decorView)
        // The first FAQ page holds six entries. Clicking the first opens a web screen titled with
        // its title and pointing at its news-detail id.
        assertEquals(6, first.size)
        row(faq.window.decorView, 0, R.id.stv).performClick()
        val open = await { shadowOf(app).nextStartedActivity }
        assertEquals(first[0].title, open.getStringExtra("title"))
        assertTrue(open.getStringExtra("url").endsWith("site/news-detail?id=${first[0].id}"))
        Robolectric.buildActivity(AboutActivity::class.java).setup()
        // The cs_weixin extra is what the service screen shows in its text view.
        val service = Robolectric.buildActivity(ServiceActivity::class.java, Intent().putExtra("cs_weixin", "rwp_kf")).setup().get()
        assertEquals("rwp_kf", service.findViewById<TextView>(R.id.text).text.toString())
        main()
        val people = Robolectric.buildActivity(ServicePoepleActivity::class.java).setup().get()
        assertTrue(people.findViewById<TextView>(R.id.weixin).text.startsWith("微信号："))
    }

    /**
     * Turning the Observable into a Flowable with BUFFER lets the same blocking get used for
     * RetrofitManager calls also serve TradeClient's socket calls.
     */
    private fun <T> get(o: io.reactivex.Observable<T>): T = o.toFlowable(BackpressureStrategy.BUFFER).get()

    /** Logs in; the app's socket logs in with the token at login (UserServiceImpl). */
    private fun loginWithSocket() {
        Routes.login()
        socketLoggedIn()
    }

    @Test
    fun supportChatSendsAMessageAndShowsTheAgentsAnswer() {
        loginWithSocket()
        val im = Robolectric.buildActivity(ImActivity::class.java).setup().get()
        val adapter = im.findViewById<RecyclerView>(R.id.rc_view).adapter as IMAdapter
        // The layout's title is already the agent's nick: the session is open once the history is set.
        await { adapter.datas }
        val input = im.findViewById<EditText>(R.id.im_et)
        input.setText("怎么充值")
        // Sending through onEditorAction with IME_ACTION_SEND goes the same way as the keyboard's
        // send key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Two entries are expected: the user's message first, then the agent's answer with
        // orientation 1.
        val chat = await { adapter.datas?.takeIf { it.size == 2 } }
        assertEquals("怎么充值", chat[0].msg.content)
        assertEquals(1, chat[1].orientation)
        assertTrue(chat[1].msg.content.contains("充值"))
        // The input box is emptied once the message is sent.
        assertEquals("", input.text.toString())
    }

    @Test
    fun emptyMessagesAreRefusedAndAnswersWhileClosedCountAsUnread() {
        loginWithSocket()
        // Content that is an empty string is refused, and the reply's msg carries the refusal
        // text.
        val refused = get(TradeClient.api.sendMsg(JSONObject().put("msg", JSONObject().put("type", "1").put("content", ""))))
        assertEquals("消息不能为空", refused.msg)
        get(TradeClient.api.closeIm())
        // While the chat is closed, sending still succeeds with code "0". The agent's answer to it
        // is then counted as one unread message.
        assertEquals("0", get(TradeClient.api.sendMsg(JSONObject().put("msg", JSONObject().put("type", "1").put("content", "你好")))).code)
        await { get(TradeClient.api.getUnreadCount()).info?.count?.takeIf { it == 1 } }
        get(TradeClient.api.openIm(JSONObject().put("page", 0)))
        assertEquals(0, get(TradeClient.api.getUnreadCount()).info?.count)
    }
}
