/*
 * Hosts the app's bottom-tab screen: it swaps tab fragments that ARouter routes supply inside one
 * container, and it starts app config, local-resource hot update, the WebSocket connection and
 * EventBus subscription. onCreate builds the tabs, sends the launching intent through onNewIntent,
 * then calls init. Each onResume refreshes balance, config, push tags, socket requests and the
 * update check. EventBus handlers react to login, logout, reset and order-close events. A closed
 * order becomes a share image with a QR code shown in a dialog, while validation throttles coupon
 * prompts through timestamps kept in preferences, which onDestroy also stamps.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.MainActivity as IMainActivity
import ai.rrr.rwp.base.ktx.app.showShortToast
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.base.utils.compareVersionNames
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.OrderDialog
import ai.rrr.rwp.base.widget.ShareOrderView
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.http.bean.isLongOrder
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.GetCouponNotify
import ai.rrr.rwp.socket.model.ShareOrder
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.CloseOrderEvent
import ai.rrr.rwp.socket.ws.event.DataUpdate
import ai.rrr.rwp.socket.ws.event.HomeShowPxEvent
import ai.rrr.rwp.socket.ws.model.WsRequest
import ai.rrr.rwp.ui.widget.BottomBarView
import ai.rrr.rwp.utils.local.LocalSpHelper
import ai.rrr.rwp.utils.services.LocalUpdateIntentService

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.RadioButton
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.broker.export.TaskCountCountEvent
import rwp.fund.export.MoneyCenter
import rwp.home.CouponTradeDialog
import rwp.home.ShowOrderEvent
import rwp.home.ShowZdConfigEvent
import rwp.home.VisitorGetCouponDialog
import rwp.profile.OkGoUpdateHttpUtil
import rwp.profile.export.MsgCountEvent
import rwp.trade.export.WebCloseEvent
import rwp.trade.export.manualCloseEvent
import rwp.user.export.CommEvent
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.RefreshCouponEvent
import rwp.user.export.RegisterSuccessEvent
import rwp.user.export.ResetEvent
import rwp.user.export.ShowHbEvent
import rwp.user.export.UsdtBuyEvent
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

/**
 * ARouter path other modules use to open this screen.
 */
@Route(path = "/rwp/main")
class MainActivity : BaseActivity(),  IMainActivity {

    /*------------fragment相关------------*/
    companion object {
        /**
         * Each tag is both the FragmentManager tag passed to add and the stringTag set on the
         * fragment, so findFragmentByTag and onAttachFragment can both recover a tab after the
         * activity is recreated.
         */
        const val TAG_NEWS = "NEWS"
        const val TAG_PROFILE = "PROFILE"
        const val TAG_TRADE = "TRADE"
        const val TAG_WebHomeFragment = "WebHomeFragment"
        /**
         * Static flag set to true by onRegisterSuccessEvent; being in the companion, it outlives
         * any single activity instance.
         */
        var register: Boolean = false
        //强平中ID
        var closeOrder: String = ""
    }

    /**
     * Cached tab fragments, filled lazily by setFragment or by onAttachFragment when the
     * FragmentManager restores them; null means not yet obtained.
     */
    private var tradeFragment: BaseFragment? = null
    private var newsFragment: BaseFragment? = null
    private var profileFragment: BaseFragment? = null
    private var WebHomeFragmentFragment: BaseFragment? = null
    /**
     * The fragment showFragment last made visible; showFragment hides it on the next switch and
     * returns early when asked to show it again.
     */
    private var currentShowFragment: BaseFragment? = null
    /**
     * Fragments already handed to a transaction by showFragment; membership here is what stops the
     * same fragment from being added to the container twice.
     */
    private val fragments = ArrayList<BaseFragment>(5)

    /*------------back键相关------------*/
    private var lastBackEventTime: Long = 0
    var mIsFirstEnterAPP = false //是否第一次进入APP


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Trading is shown first and then hidden when the red tab is shown, so both fragments end
        // up added and the red tab is visible; each call also posts a HomeShowPxEvent, false then
        // true.
        setFragment(R.id.footer_trading)
        setFragment(R.id.footer_red)
        // Logs the push registration ID assigned to this device.
        Log.e("getRegistrationID", "getRegistrationID" + JPushInterface.getRegistrationID(this))
        // setCompoundDrawables draws a drawable using its current bounds, so every tab icon gets
        // explicit 20dp by 20dp bounds before it is placed above its RadioButton text.
        val drawable = resources.getDrawable(R.drawable.bottom_bar_trading)
        drawable.setBounds(0, 0, SizeUtils.dp2px(20f), SizeUtils.dp2px(20f))//调整边界大小使drawable原始大小适应你要显示的按钮的大小
        findViewById<RadioButton>(R.id.footer_trading).setCompoundDrawables(null, drawable, null, null)
        val drawable_red = resources.getDrawable(R.drawable.bottom_bar_red)
        drawable_red.setBounds(0, 0, SizeUtils.dp2px(20f), SizeUtils.dp2px(20f))//调整边界大小使drawable原始大小适应你要显示的按钮的大小
        findViewById<RadioButton>(R.id.footer_red).setCompoundDrawables(null, drawable_red, null, null)
        //        底部页签 发现
        val drawable_msg = resources.getDrawable(R.drawable.bottom_bar_news)
        drawable_msg.setBounds(0, 0, SizeUtils.dp2px(20f), SizeUtils.dp2px(20f))//调整边界大小使drawable原始大小适应你要显示的按钮的大小
        findViewById<RadioButton>(R.id.footer_news).setCompoundDrawables(null, drawable_msg, null, null)
        //        底部页签   我的资产
        val drawable_profiel = resources.getDrawable(R.drawable.bottom_bar_profile)
        drawable_profiel.setBounds(0, 0, SizeUtils.dp2px(20f), SizeUtils.dp2px(20f))//调整边界大小使drawable原始大小适应你要显示的按钮的大小
        findViewById<RadioButton>(R.id.footer_profiel).setCompoundDrawables(null, drawable_profiel, null, null)


        // Every checked-state change of the bottom bar is routed into setFragment with the checked
        // button's id.
        findViewById<BottomBarView>(R.id.bottom_bar).setOnCheckedChangeListener { _, _, checkedId -> setFragment(checkedId) }
        // Handling the launch intent here makes cold starts follow the same tab, action and
        // deep-link rules as later intents; with no "index" extra the default 0 selects the red
        // tab.
        onNewIntent(intent)

        init()

    }

    /**
     * Order: fetch config, check the hot-update package, open the socket, then register for
     * EventBus. A second call on the same instance would make EventBus throw, because this
     * subscriber is already registered.
     */
    fun init() {
        initAppConfig()
        //检查热更新
        updateLocal()
        initWs()

        EventBus.getDefault().register(this)
    }

    private fun initWs() {
        Log.d("bbj-socket", "initWs")
        // The client is initialized before connect is called with this activity.
        WSClient.init()//socket初始化
        WSClient.connect(this@MainActivity)
    }


    override fun onResume() {

        // Everything is wrapped so that a failure in any step, such as a non-numeric uid in toInt,
        // is only printed and the remaining steps of this pass are skipped.
        try{
            MobclickAgent.onResume(this)
            super.onResume()

            // Balance and config are re-fetched on every resume, not just once in onCreate.
            getBalance()
            initAppConfig()

            // Uses the user's uid, or "-1" when there is no user or the uid is empty. The same
            // value is the JPush sequence number and the only tag: uid "12345" gives sequence
            // 12345 and tags {"12345"}.
            val regId = UserService.get().user?.uid?.let { if (it.isNotEmpty()) it else "-1" } ?: "-1"
            JPushInterface.setTags(this, regId.toInt(), hashSetOf(regId))
            Log.e("jiguangTag", "jiguangTag$regId")
            // Socket requests 1004 and 1012 both carry the currently selected currency; the
            // current HTTP token is copied into the request's data when that data object exists.
            val data1 = WsRequest(1004, AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency())
            data1.data?.token = RetrofitManager.token
            WSClient.send(data1)

            val data2 = WsRequest(1012, AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency())
            data2.data?.token = RetrofitManager.token
            WSClient.send(data2)

            val currentTimeMillis = System.currentTimeMillis()

            // Version check against the base_api config endpoint, using the app's master colour
            // for the update dialog.
            UpdateAppManager.Builder()
                    .setActivity(context as Activity)
                    .setHttpManager(OkGoUpdateHttpUtil())
                    .setUpdateUrl(ConfigCenter.getString("base_api") + "site/config")
                    .setThemeColor(ContextCompat.getColor(context, R.color.ds_master))//设置主题色
                    .build()
                    //检测是否有新版本
                    .checkNewApp(object : UpdateCallback() {
                        override fun onAfter() {}

                        /**
                         * 解析json,自定义协议
                         *
                         * @param json 服务器返回的json
                         * @return UpdateAppBean
                         */
                        override fun parseJson(json: String?): UpdateAppBean {
                            val updateAppBean = UpdateAppBean()
                            //在这里解析json
                            if (!json.isNullOrEmpty()) {
                                // The server's version info is expected under
                                // retData.version_android; each field is read with opt*, so absent
                                // fields become empty strings or false.
                                val retDate = JSONObject(json).optJSONObject("retData")
                                val version = retDate.optJSONObject("version_android")

                                updateAppBean.setNewVersion(version.optString("new_version"))
                                updateAppBean.setApkFileUrl(version.optString("apk_file_url"))
                                updateAppBean.setUpdateLog(version.optString("update_log"))
                                updateAppBean.setTargetSize(version.optString("target_size"))
                                updateAppBean.setConstraint(version.optBoolean("constraint"))
                                // compareVersionNames compares the two version names part by part
                                // as numbers, for example "1.10.0" against an installed "1.9.0" is
                                // positive and marks an update as "Yes".
                                val compare = compareVersionNames(updateAppBean.getNewVersion(), AppUtils.getAppVersionName())

                                if (compare > 0) {
                                    updateAppBean.setUpdate("Yes")//有新版本
                                } else {
                                    updateAppBean.setUpdate("No")//无新版本
                                }

                            }
                            // With a null or empty response the bean is returned with only its
                            // default values.
                            return updateAppBean
                        }

                        override fun noNewApp(error: String?) {}
                    })

            // validation only runs here when a config is already cached; initAppConfig also runs
            // it once fresh config arrives, so one resume can trigger it twice.
            val appConfig = AppConfigHelper.getConfig(context)
            if(appConfig!=null) {
                validation()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }



    /**
     * Only for logged-in users. It takes the first coupon from couponBuy and caches it in
     * AppConfigHelper.coupon, which validation reads later. It wraps the coupon in a
     * GetCouponNotify with its amount both as text and as a number plus its count, then shows it
     * with the given tip. Errors are ignored.
     */
    fun sendCouponBuy(textTip:String){
        if(User.isLogin) {
            val observable = RetrofitManager.model.couponBuy().filterApiError()
            observable.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
                    onError = {},
                    onNext = {
                        val couponNotifys = it.retData

                        val coupon = couponNotifys.coupons[0]
                        AppConfigHelper.setCoupon(coupon)
                        var couponNotify = GetCouponNotify("" + coupon.coupon_amount_e2, coupon.coupon_amount_e2, coupon.nums.toInt(), 0, 0, 0, "", "")

                        CouponTradeDialog(context, couponNotify,textTip).show()
                    })

        }
    }


    /**
     * Issues two independent requests, both cancelled on ON_DESTROY.
     */
    private fun initAppConfig() {

        // Spend settings are fetched for the currently selected currency and stored only when
        // retData is present; errors are ignored.
        RetrofitManager.model.getSpend(AppConfigSharedPreferences.getSharedPreferences(this).getNowCurrency()).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
        }, onNext = {
            if (it.retData != null) {
                AppConfigHelper.spend = it.retData
                Log.v("ttt", "getSpend")
            }
        })


        // Once new config is stored it posts ShowHbEvent and reruns validation, so coupon prompts
        // are decided against the latest config.
        RetrofitManager.model.getAppConfig()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
                    Log.e("initAppConfig", "initAppConfig:" + it.message)
                }, onNext = {
                    Log.v("initAppConfig", "initAppConfig:" + it.retData)
                    AppConfigHelper.setConfig(it.retData,context)

                    EventBus.getDefault().post(ShowHbEvent())
                    validation()
                })
    }

    /**
     * Asks the server whether the locally cached resource package at LocalSpHelper's version needs
     * replacing.
     */
    private fun updateLocal() {//本地资源热更新
        Log.v("cfp_update", "start http=========" + LocalSpHelper.getVersion())
        // While SplashActivity is still setting up the local cache, no remote package is
        // requested.
        if (SplashActivity.local_init) {
            Log.e("cfp_update", "正在初始化本地缓存，不拉取远程h5更新包")
            return
        }
        RetrofitManager.model.getZip(LocalSpHelper.getVersion()).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {

                }, onNext = {
                    if (it.retData != null) {
                        // Only flag 1 starts the download service, which receives the package URL,
                        // md5, version and patch URL; any other flag just logs.
                        if (it.retData.flag == 1) {
                            LocalUpdateIntentService.startActionDownloadZip(context, it.retData.url, it.retData.md5, it.retData.version, it.retData.patchUrl)
                        }
                        Log.v("ttt", "getZip")
                    }
                })
    }

    /**
     * For each tab it reuses the cached fragment, else one the FragmentManager still holds under
     * the tab's tag, else a new one from its ARouter route. It then posts HomeShowPxEvent carrying
     * flag, which is true only for the red tab or when an exception occurred; unknown ids post
     * false.
     */
    private fun setFragment(id: Int) {
        var flag = false
        try {
            when (id) {
                R.id.footer_trading -> {
                    if (tradeFragment == null) {
                        tradeFragment = supportFragmentManager.findFragmentByTag(TAG_TRADE) as BaseFragment?
                    }
                    if (tradeFragment == null) {
                        // For a fragment route, ARouter's navigation returns the fragment
                        // instance; the cast throws if that instance is not a BaseFragment, which
                        // the catch below turns into flag = true.
                        tradeFragment = ARouter.getInstance().build("/home/index").navigation() as BaseFragment
                    }
                    tradeFragment?.let { showFragment(it, TAG_TRADE) }
                }

                R.id.footer_red -> {
                    flag = true
                    if (WebHomeFragmentFragment == null) {
                        WebHomeFragmentFragment = supportFragmentManager.findFragmentByTag(TAG_WebHomeFragment) as BaseFragment?
                    }
                    if (WebHomeFragmentFragment == null) {
                        WebHomeFragmentFragment = ARouter.getInstance().build("/rwp/fragment/webhome").navigation() as BaseFragment
                    }
                    WebHomeFragmentFragment?.let {
                        showFragment(it, TAG_WebHomeFragment)
                    }

                }

                R.id.footer_news -> {
                    if (newsFragment == null) {
                        newsFragment = supportFragmentManager.findFragmentByTag(TAG_NEWS) as BaseFragment?
                    }
                    if (newsFragment == null) {
                        newsFragment = ARouter.getInstance().build("/newsstream/index").navigation() as BaseFragment
                    }
                    newsFragment?.let { showFragment(it, TAG_NEWS) }
                }

                R.id.footer_profiel -> {
                    if (profileFragment == null) {
                        profileFragment = supportFragmentManager.findFragmentByTag(TAG_PROFILE) as BaseFragment?
                    }
                    if (profileFragment == null) {
                        profileFragment = ARouter.getInstance().build("/profile/index").navigation() as BaseFragment
                    }
                    profileFragment?.let { showFragment(it, TAG_PROFILE) }

                }
                else -> {

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed switch still reports true so listeners behave as on the red tab.
            flag = true
        }

        EventBus.getDefault().post(HomeShowPxEvent(flag))
    }


    /**
     * On login the balance is reloaded and the push tag moves to the new user's uid, with the same
     * "-1" fallback as onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        Log.d("core", "MainActivity:onLoginEvent")
        getBalance()

        val regId = UserService.get().user?.uid?.let { if (it.isNotEmpty()) it else "-1" } ?: "-1"
        JPushInterface.setTags(this, regId.toInt(), hashSetOf(regId))
        Log.e("jiguangTag", "jiguangTag$regId")


    }

    /**
     * A completed USDT purchase changes the balance, so it is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsdtBuyEvent(event: UsdtBuyEvent) {

        getBalance()


    }

    /**
     * Only when logged in. The balance, freeze, grants and back_commition strings are parsed to
     * Double and loaded into MoneyCenter; there is no error handler, and a parse failure or
     * request error goes to subscribeBy's default handling.
     */
    fun getBalance(){
        Log.v("getBalance:", "getBalance")
        if(User.isLogin) {
            RetrofitManager.model.getLeftMoney()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(onNext = {

                        Log.v("getBalance:", "MoneyCenter")
                        MoneyCenter.init(it.retData.balance.toDouble(), it.retData.freeze.toDouble(), it.retData.grants.toDouble(),it.retData.back_commition.toDouble())
                    })
        }
    }

    /**
     * Clears cached money and removes the uid push tag. If the user is already gone when this
     * runs, the "-1" tag is the one removed. The stored authname and authRechargeName entries are
     * also dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        Log.d("core", "MainActivity:onLogoutEvent")
        MoneyCenter.clear()

        val regId = UserService.get().user?.uid?.let { if (it.isNotEmpty()) it else "-1" } ?: "-1"
        JPushInterface.deleteTags(this, regId.toInt(), hashSetOf(regId))

        SPUtils("authname").remove("authname")
        SPUtils("authRechargeName").remove("authRechargeName")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterSuccessEvent(event: RegisterSuccessEvent) {
        register = true
    }

    /**
     * The order id is kept in the static closeOrder so doCloseOrder can read it; doCloseOrder
     * clears it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseOrderEvent(event: CloseOrderEvent) {
        closeOrder = "" + event.id
        Log.e("will", closeOrder)
        doCloseOrder()
    }

    /**
     * Manual closes go through the same share flow as forced closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun manualCloseEvents(event: manualCloseEvent) {
        closeOrder = "" + event.id
        doCloseOrder()
    }

    /**
     * Selects the trading tab both visually and in the container, then posts DataUpdate so
     * listeners reload their data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetEvent(event: ResetEvent) {
        val find = findViewById<RadioButton>(R.id.footer_trading)
        find.isChecked = true
        setFragment(R.id.footer_trading)
        EventBus.getDefault().post(DataUpdate())

    }


    /**
     * Switches to the news tab with a news fragment built with "type" = 1. Because that instance
     * is new and not in fragments, showFragment adds it to the container under TAG_NEWS and it
     * replaces the cached newsFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommEvent(event: CommEvent) {
        val find = findViewById<RadioButton>(R.id.footer_news)
        find.isChecked = true
        val oldNews = newsFragment
        newsFragment = supportFragmentManager.findFragmentByTag(TAG_NEWS) as BaseFragment?
        (oldNews ?: newsFragment)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            fragments.remove(it)
            if (currentShowFragment == it) currentShowFragment = null
        }

        newsFragment = ARouter.getInstance().build("/newsstream/index").withInt("type", 1).navigation() as BaseFragment
        newsFragment?.let { showFragment(it, TAG_NEWS) }

    }

    /**
     * Shows the news fragment first, then marks its button as checked in the bottom bar.
     */
    fun goToNews() {
        setFragment(R.id.footer_news)
        findViewById<BottomBarView>(R.id.bottom_bar).setChecked(R.id.footer_news, true)
    }

    /**
     * When the FragmentManager re-attaches fragments, for example after recreation, each one is
     * matched by the stringTag that showFragment set. It fills a cache slot only if that slot is
     * still empty.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is BaseFragment) {
            when (fragment.stringTag) {
                TAG_WebHomeFragment -> {
                    if (WebHomeFragmentFragment == null) {
                        WebHomeFragmentFragment = fragment
                    }
                }
                TAG_NEWS -> {
                    if (newsFragment == null) {
                        newsFragment = fragment
                    }
                }

                TAG_TRADE -> {
                    if (tradeFragment == null) {
                        tradeFragment = fragment
                    }
                }
                TAG_PROFILE -> {
                    if (profileFragment == null) {
                        profileFragment = fragment
                    }
                }

            }
        }
    }

    /**
     * The target URI comes from the intent's data, else the "scheme_uri" extra. The action comes
     * from the "action" extra, else the URI's "action" query parameter. For example, a data URI
     * whose query has action=buy and no extras checks the red tab (index 0), opens /trade/buy,
     * then forwards the URI to /rwp/filter.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var fromUri: Uri? = intent?.data as Uri?
        // 没有 data 时取附加参数中的 scheme_uri
        if (fromUri == null) {
            fromUri = intent?.getParcelableExtra("scheme_uri")
        }
        val getIntExtra = intent?.getIntExtra("index", 0)
        val actionIntent = intent?.getStringExtra("action")
        var actionResult = ""
        if (actionIntent == null || actionIntent.isEmpty()) {
            actionResult = fromUri?.getQueryParameter("action") ?: ""
        } else {
            actionResult = actionIntent
        }
        // "index" 0, which is also the default, selects the red tab and 1 selects the profile tab;
        // any other value leaves the selection alone.
        if (getIntExtra == 0) {
            val find = findViewById<BottomBarView>(R.id.bottom_bar)
            find?.check(R.id.footer_red)
        } else if (getIntExtra == 1) {
            val find = findViewById<BottomBarView>(R.id.bottom_bar)
            find?.check(R.id.footer_profiel)

        }

        if (actionResult == "jpush") {
            setFragment(R.id.footer_news)
            findViewById<BottomBarView>(R.id.bottom_bar).setChecked(R.id.footer_news, true)
        }
        if (actionResult == "buy") {
            ARouter.getInstance().build("/trade/buy").navigation()
        }
        // show_zd and show_order both move to the trading tab before posting their event, so the
        // trading fragment is present when it receives it.
        if (actionResult == "show_zd") {
            val find = findViewById<BottomBarView>(R.id.bottom_bar)
            find?.check(R.id.footer_trading)
            EventBus.getDefault().post(ShowZdConfigEvent())

        }
        if (actionResult == "show_order") {
            val find = findViewById<BottomBarView>(R.id.bottom_bar)
            find?.check(R.id.footer_trading)
            EventBus.getDefault().post(ShowOrderEvent())
        }
        // Socket request 1005 is sent with the current token before the token is cleared below;
        // reversing these steps would send it without one. The user is then logged out, an
        // analytics event is recorded and the login screen opens.
        if (actionResult == "refresh_token") {
            val data = WsRequest(1005, AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency())
            data.data?.token = RetrofitManager.token
            WSClient.send(data)

            UserService.get().onLogout()
            RetrofitManager.token = null
            umengEvent(context, "tcdl1")
            Log.e("core", "refresh_token!!!")
            ARouter.getInstance().build("/user/login").navigation()

        }
        // Any non-empty URI is handed to the /rwp/filter route as the "scheme_uri" parcelable,
        // after the action handling above.
        if (fromUri != null) {
            val toString = fromUri.toString()
            if (toString.isNotEmpty()) {
                val appBuilder: Postcard = ARouter.getInstance().build("/rwp/filter")
                appBuilder.withParcelable("scheme_uri", fromUri)
                appBuilder.navigation()

            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Passes activity results to UMShareAPI so share and login callbacks started from this screen
     * can finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Compares each broadcast's action with MESSAGE_RECEIVED_ACTION; a match does nothing and any
     * exception is swallowed.
     */
    inner  class MessageReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION == intent.action) {

                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Shows one tab fragment and hides the current one in a single transaction.
     */
    private fun showFragment(fragment: BaseFragment, tag: String) {
        if (fragment == currentShowFragment) {
            return
        }

        // Tagging before the transaction lets onAttachFragment recognise this fragment if it is
        // attached again later.
        fragment.stringTag = tag

        val transaction = supportFragmentManager.beginTransaction()

        // 隐藏掉当前 显示的 Fragment
        currentShowFragment?.let { transaction.hide(it) }
        if (!fragments.contains(fragment)) { //没有被加入, 集合中还没有
            // A fragment the FragmentManager already holds, such as one restored after recreation,
            // is only tracked and shown, not added again, so two copies never overlap in the
            // container.
            if (!fragment.isAdded) { // 解决重叠问题
                // The web home fragment gets its "url" argument only here, before it is added,
                // since a fragment's arguments can't be changed once its state is saved.
                if(tag == TAG_WebHomeFragment){
                    val bundle = Bundle()
                    bundle.putString("url", "http://10.50.61.72:8080")
                    fragment.arguments  = bundle
                }
                transaction.add(R.id.fl_container, fragment, tag)
            }
            fragments.add(fragment)
        }

        transaction.show(fragment)
        // commitAllowingStateLoss lets a tab switch that happens after onSaveInstanceState go
        // through instead of throwing.
        transaction.commitAllowingStateLoss()
        currentShowFragment = fragment
    }


    /**
     * 检测全量(新安装包)更新信息
     */
    private fun queryFullUpdateInfo() {

        // Full-package update check against a JSON file under the static config URL. The library
        // parses it first, then "Yes" is downgraded to "No" unless the current version name sorts
        // lower: current "2.1.0" against new "2.1.0" gives 0, so "No".
        UpdateAppManager.Builder()
                .setActivity(this)
                .setHttpManager(ai.rrr.rwp.utils.OkGoUpdateHttpUtil())
                //全量更新版本配置文件
                .setUpdateUrl("${ConfigCenter.getString("static")}android/rwp-update-config.json")
                .setThemeColor(ContextCompat.getColor(this, R.color.ds_master))
                .build()
                .checkNewApp(object : UpdateCallback() {
                    override fun parseJson(json: String?): UpdateAppBean {
                        val appBean = super.parseJson(json)
                        if ("Yes" == appBean.getUpdate()) {
                            //有新版本时才处理是否升级提示
                            val curVn = AppUtils.getAppVersionName()
                            val newVn = appBean.getNewVersion()
                            //比较当前版本号与最新版版本号，觉得是否提示用户升级
                            if (compareVersionNames(curVn, newVn) >= 0) {
                                //当前版本号>=最新版本号，不需要升级
                                appBean.setUpdate("No")
                            }
                        }
                        return appBean
                    }
                })
    }

    /**
     * 加载未读消息数量
     */
    private fun loadUnReadMsgCount() {
        // Skipped under review or when logged out. The request is retried up to 10 times before
        // API errors are filtered, and the count is posted as MsgCountEvent.
        if (!isUnderReview()) {
            if (User.isLogin) {
                val flowable = RetrofitManager.model.getUnreadMsgCount().retry(10).filterApiError()

                flowable.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onNext = {
                    EventBus.getDefault().post(MsgCountEvent(it.retData.count!!.toInt()))
                })
            }
        }
    }

    /**
     * 加载任务数
     */
    private fun queryTaskCount() {
        // Reads info.task_count, defaulting to 0 when either is missing, and posts it. Unlike the
        // other requests here, this one is not bound to the activity lifecycle.
        if (!isUnderReview()) {
            if (User.isLogin) {
                val flowable = TradeClient.api
                        .queryTaskCount()
                        .filterApiError()

                flowable.subscribeBy {
                    val data = it.optJSONObject("info")
                    val task_count: Int = data?.optInt("task_count", 0) ?: 0
                    EventBus.getDefault().post(TaskCountCountEvent(task_count))

                }
            }
        }
    }

    /*------------返回键相关------------*/

    override fun onBackPressed() {
        // A first press, a press 2000 ms or more after the last one, or a clock that moved
        // backwards shows a hint and records the time. A press within 2000 ms exits: 10,000 then
        // 11,500 exits, while 10,000 then 12,000 shows the hint again.
        try {
            val currentTime = System.currentTimeMillis()
            //两次点击时间间隔小于2000才退出
            if ((lastBackEventTime == 0L)
                    || (currentTime <= lastBackEventTime)
                    || (currentTime - lastBackEventTime >= 2000)) {
                lastBackEventTime = currentTime
                showShortToast(getString(R.string.kill_app_hint))
            } else {
                // Listeners get WebCloseEvent before the activity finishes and the process is
                // killed.
                EventBus.getDefault().post(WebCloseEvent())
                lastBackEventTime = 0L
                finish()
                android.os.Process.killProcess(android.os.Process.myPid())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only with a pending id and a logged-in user. It loads the closed order; close_type "7"
     * produces no share image. Otherwise it builds a ShareOrder and picks the sad picture and tip
     * for a negative rate or the happy ones otherwise, then requests a share link.
     */
    private fun doCloseOrder() {
        if (closeOrder.isNotEmpty() && User.isLogin) {
            Log.e("will", "iam innnnnnnnnnn")

            RetrofitManager.model.userOrder(closeOrder).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {}, onNext = {
                Log.e("will", "iam innnnnnnnnnn222222222")

                val it = it.retData

                if (it.close_type != "7") {
                    val shareOrder = ShareOrder(it.order_rate_e2, (it.close_price_e2), (it.open_price_e2), it.isLongOrder(), it.lever, it.contract_pl_e2!!, it.currency_id)
                    var tip: String
                    var resid = R.drawable.nohappy

                    // order_rate_e2 "-12" gives the sad picture and "0" the happy one.
                    if (shareOrder.order_rate_e2!!.toInt() < 0) {
                        tip = "自古佳人多命薄"
                        resid = R.drawable.nohappy
                    } else {
                        tip = "无敌是多么寂寞"
                        resid = R.drawable.happy
                    }

                    createShareUrl(shareOrder, tip, resid)


                }

            })
            // The id is cleared as soon as the request is subscribed, not when the response
            // arrives, because the request already holds its value.
            closeOrder = ""

        }

    }

    /**
     * Builds the share card off-screen. A long or short label with the leverage, for example
     * "…10X", and its background follow isLongOrder. A rate of 0 or below is green and unsigned,
     * while above 0 is red with a "+" prefix on both rate and profit. Prices and profit go through
     * angle2yuan(2) and toPlainString so no exponent notation appears.
     */
    fun createShareImage(model: ShareOrder, tip: String, bitmap: Bitmap, photoId: Int) {

        var shareOrderView = ShareOrderView(this)

        if (model.isLongOrder!!) {
            shareOrderView.textForBuy.text = resources.getString(R.string.buy_long) + model.lever + "X"
            shareOrderView.textForBuy.setBackgroundResource(R.drawable.shape_bg_money_long)
        } else {
            shareOrderView.textForBuy.text = resources.getString(R.string.buy_short) + model.lever + "X"
            shareOrderView.textForBuy.setBackgroundResource(R.drawable.shape_bg_money)
        }
        if (model.order_rate_e2!!.toInt() <= 0) {
            shareOrderView.textForEarnings.text = model.order_rate_e2 + "%"
            shareOrderView.textForEarnings.setTextColor(resources.getColor(R.color.buy_number_color_green))
            shareOrderView.textForProfitLoss.text = angle2yuan(model.contract_pl_e2, 2).toPlainString()
            shareOrderView.textForProfitLoss.setTextColor(resources.getColor(R.color.buy_number_color_green))
        } else {
            shareOrderView.textForEarnings.text = "+" + model.order_rate_e2 + "%"
            shareOrderView.textForEarnings.setTextColor(resources.getColor(R.color.buy_number_color_red))
            shareOrderView.textForProfitLoss.text = "+" + angle2yuan(model.contract_pl_e2, 2).toPlainString()
            shareOrderView.textForProfitLoss.setTextColor(resources.getColor(R.color.buy_number_color_red))
        }

        shareOrderView.cc.text = model.cc + "合约收益率"
        shareOrderView.textForBuyUnwind.text = angle2yuan(model.close_price_e2, 2).toPlainString()
        shareOrderView.textForBuyInPrice.text = angle2yuan(model.open_price_e2, 2).toPlainString()

        shareOrderView.setInfo(tip, bitmap, photoId)

        // The view is laid out before loadBitmapFromView so the bitmap is taken from a sized view.
        shareOrderView.layoutView(this)

        var convertViewToBitmap = shareOrderView.loadBitmapFromView()

        openShareDialog(convertViewToBitmap)

    }

    /**
     * Asks for an "invitation" link for the user's uid, or an empty uid when none. The returned
     * URL becomes a 400 by 400 QR bitmap for the share card; a failure only shows a toast.
     */
    fun createShareUrl(model: ShareOrder, tip: String, photoId: Int) {
        //获取链接
        var uid = ""
        if (!UserService.get().user?.uid.isNullOrEmpty()) {
            uid = UserService.get().user?.uid.toString()
        }
        RetrofitManager.model.createShareUrl("invitation", uid).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {

            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }, onNext = {

            var bitmap = ZXingUtils.createQRImage(it.retData.url, 400, 400)

            createShareImage(model, tip, bitmap, photoId)


        })

    }

    fun openShareDialog(bitmap: Bitmap) {
        // onCreateView and setUiBeforShow are called by hand before show, and touches outside the
        // dialog do not close it.
        val adDialog = OrderDialog(this@MainActivity, bitmap)
        adDialog.onCreateView()
        adDialog.setUiBeforShow()
        adDialog.setCanceledOnTouchOutside(false)
        adDialog.show()
    }

    /**
     * For logged-in users it asks whether a registration coupon prompt applies and picks the tip
     * by type before calling sendCouponBuy. It then may post RefreshCouponEvent. For visitors it
     * shows the coupon dialog, throttled to once per 12 hours.
     */
    fun validation(){
        val currentTimeMillis = System.currentTimeMillis()

        if(User.isLogin){

            RetrofitManager.model.sendCoupon("reg").filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onNext = {
                val couponNotifys = it.retData

                var textTip ="请尽快交易，领取收益"
                if(couponNotifys.isShow!!){
                    if("reg".equals(couponNotifys.type) ){
                        textTip ="亏损平台买单，盈利归您，快去交易吧！"
                    }else  if("coupon".equals(couponNotifys.type) ){
                        textTip ="新手券未盈利，平台大酬宾，送券送到赚！"
                    }
                    sendCouponBuy(textTip)
                }

            })

            // Cleared on every logged-in validation; onDestroy clears it as well.
            rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).setGGRe(false)
            if (rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).data.lastShowZjDialog.toInt() != 0) {//上一次展示过大图
                // 1000 * 60 * 60 * 12 = 43,200,000 ms, which fits in Int. A dialog shown at time T
                // blocks further prompts until T + 12 h: at T + 5 h this returns, at T + 13 h it
                // goes on.
                if (currentTimeMillis - rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).data.lastShowZjDialog <= 1000 * 60 * 60 * 12) {//上一次展示过大图 && 时间差<=12个小时
                    return
                }
            }
            // This coupon is the one a previous sendCouponBuy cached, since the sendCoupon request
            // above has not answered yet.
            val coupon = AppConfigHelper.getCoupon()
            if(coupon!=null) {

                // The refresh is posted only when the balance is below 1 and the coupon still has
                // uses left; the show time is then recorded to start the 12-hour window.
                if(MoneyCenter.getBalance()<1) {
                    if (coupon.nums.toInt() > 0) {

                        EventBus.getDefault().post(RefreshCouponEvent())
                        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).saveLastShowZjDialog(System.currentTimeMillis())
                    }
                }
            }


        }else{
            // Same 12-hour window for visitors, using lastShowCouponImg instead of
            // lastShowZjDialog.
            if (rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).data.lastShowCouponImg.toInt()!=0) {//上一次展示过大图
                if (currentTimeMillis - rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).data.lastShowCouponImg <= 1000 * 60 * 60 * 12) {//上一次展示过大图 && 时间差<=12个小时
                    VisitorGetCouponDialog(context,"送0.1BTC劵").dismiss()
                    return
                }
            }

            // After showing, the time is stored so the next call within 12 hours returns early.
            VisitorGetCouponDialog(context,"送0.1BTC劵").show()
            rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).saveLastShowCouponImg(System.currentTimeMillis())
        }

    }

    override fun onDestroy() {
        // Stamping these times at destroy means a relaunch within 12 hours skips the visitor
        // coupon dialog, because validation reads lastShowCouponImg.
        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).saveLastShowCouponImg(System.currentTimeMillis())
        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).saveLastShowCouponDialog(System.currentTimeMillis())
        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).saveLastCheckAppConfig(System.currentTimeMillis())
        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).setGGRe(false)
        // WebCloseEvent is posted before super.onDestroy, while the activity and its fragments
        // still exist.
        EventBus.getDefault().post(WebCloseEvent())
        super.onDestroy()

    }

}
