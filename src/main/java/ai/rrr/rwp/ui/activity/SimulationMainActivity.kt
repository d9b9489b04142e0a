/*
 * Hosts the simulation-mode home screen, which swaps four tab fragments (trade, news, red package,
 * profile) in one container and reuses instances the fragment manager restored instead of creating
 * duplicates. onCreate shows the trade tab, registers for EventBus delivery and opens the
 * websocket. onResume refreshes the balance, the push tag and two websocket requests tied to the
 * saved currency. EventBus handlers react to login, logout, registration, purchase and order-close
 * events. The close handlers pass an order id to doCloseOrder through the companion's closeOrder
 * string.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.MainActivity
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.widget.OrderDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.http.bean.isLongOrder
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.ShareOrder
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.CloseOrderEvent
import ai.rrr.rwp.socket.ws.model.WsRequest
import ai.rrr.rwp.ui.Fragment.RedPackage

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.broker.export.TaskCountCountEvent
import rwp.fund.export.MoneyCenter
import rwp.profile.export.MsgCountEvent
import rwp.trade.export.manualCloseEvent
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.RegisterSuccessEvent
import rwp.user.export.UsdtBuyEvent
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

@Route(path = "/rwp/simulationMain")
class SimulationMainActivity : BaseActivity(), MainActivity {

    /**
     * Companion fields are shared by every instance. register turns true once a registration event
     * arrives. closeOrder holds the order id waiting for doCloseOrder, and an empty string means
     * none is pending.
     */
    companion object {
        const val TAG_NEWS = "NEWS"
        const val TAG_REDPACKAGE = "REDPACKAGE"
        const val TAG_TRADE = "TRADE"
        const val TAG_PROFILE = "PROFILE"
        var register = false
        var closeOrder = ""
    }

    private var newsFragment: BaseFragment? = null
    private var redPackageFragment: BaseFragment? = null
    private var tradeFragment: BaseFragment? = null
    private var profileFragment: BaseFragment? = null
    private var currentShowFragment: BaseFragment? = null
    /**
     * Records the fragments this activity has already handled, so showFragment adds each one to
     * the container at most once.
     */
    private val fragments = ArrayList<BaseFragment>(5)
    var lastCheckAppConfig = 0L
    var lastShowCouponImg = 0L
    var lastShowCouponDialog = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simulation_main)
        // The trade tab is shown first. setFragment reuses a fragment restored under TAG_TRADE
        // before it builds a new one through the router.
        setFragment(R.id.footer_trading)
        Log.e("getRegistrationID", "getRegistrationID" + JPushInterface.getRegistrationID(this));
        // Passes the launch intent through onNewIntent, so the first intent is handled the same
        // way as later ones.
        onNewIntent(intent)
        // Registers the @Subscribe methods below, which run on the main thread.
        EventBus.getDefault().register(this)
        initWs()
        initAppConfig()
    }


    override fun onResume() {
        MobclickAgent.onResume(this)
        super.onResume()
        getBalance()
        // The push tag is the user's uid, or "-1" when there is no user or the uid is empty. That
        // text is parsed with Integer.parseInt and used as both the sequence number and the single
        // tag, so the uid must be numeric text.
        var tag = UserService.get().user?.uid
        if (TextUtils.isEmpty(tag)) tag = "-1"
        val tags = hashSetOf(tag!!)
        JPushInterface.setTags(this, Integer.parseInt(tag), tags)
        Log.e("jiguangTag", "jiguangTag" + tag)

        // Sends requests 1004 and 1009 for the currency stored in app config, each carrying the
        // current token. data is nullable, so the token is set only when the request built a
        // payload.
        WSClient.send(WsRequest(1004,
                AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency).apply {
            data?.token = RetrofitManager.token
        })
        WSClient.send(WsRequest(1009,
                AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency).apply {
            data?.token = RetrofitManager.token
        })

    }

    private fun initWs() {
        Log.d("bbj-socket", "initWs")
        // The client is initialised before connect opens the connection with this activity.
        WSClient.init()
        WSClient.connect(this)
    }

    private fun initAppConfig() {
        // Fetches the app config once per creation and stores it through AppConfigHelper. Errors
        // are swallowed, and bindUntilEvent drops the result if the activity is destroyed first.
        RetrofitManager.model.getAppConfig()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {}) { Log.e("initAppConfig", "initAppConfig:" + it.retData); AppConfigHelper.setConfig(it.retData, context) }
    }

    /**
     * For each tab id it reuses the field, or else looks up a fragment the manager holds under the
     * tab's tag, or else creates one from the tab's router path. Unknown ids do nothing.
     */
    private fun setFragment(itemId: Int) {
        when (itemId) {
            R.id.footer_trading -> {
                if (tradeFragment == null) {
                    tradeFragment = supportFragmentManager.findFragmentByTag(TAG_TRADE) as BaseFragment?
                }
                if (tradeFragment == null) {
                    tradeFragment = ARouter.getInstance().build("/home/simulationIndex").navigation() as BaseFragment
                }
                showFragment(tradeFragment!!, TAG_TRADE)
            }
            R.id.footer_news -> {
                if (newsFragment == null) {
                    newsFragment = supportFragmentManager.findFragmentByTag(TAG_NEWS) as BaseFragment?
                }
                if (newsFragment == null) {
                    newsFragment = ARouter.getInstance().build("/newsstream/index").navigation() as BaseFragment
                }
                showFragment(newsFragment!!, TAG_NEWS)
            }
            R.id.footer_red -> {
                if (redPackageFragment == null) {
                    redPackageFragment = supportFragmentManager.findFragmentByTag(TAG_REDPACKAGE) as BaseFragment?
                }
                if (redPackageFragment == null) {
                    redPackageFragment = ARouter.getInstance().build("/rwp/fragment/web").navigation() as BaseFragment
                }
                showFragment(redPackageFragment!!, TAG_REDPACKAGE)
                (redPackageFragment as RedPackage).callJs()
            }
            R.id.footer_profile -> {
                if (profileFragment == null) {
                    profileFragment = supportFragmentManager.findFragmentByTag(TAG_PROFILE) as BaseFragment?
                }
                if (profileFragment == null) {
                    profileFragment = ARouter.getInstance().build("/profile/index").navigation() as BaseFragment
                }
                showFragment(profileFragment!!, TAG_PROFILE)
            }
        }

    }

    /**
     * Fragments the system re-attaches set the matching field by their stringTag. A field that is
     * already set is never overwritten, so the instance already in use stays current.
     */
    override fun onAttachFragment(fragment: android.support.v4.app.Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is BaseFragment) {
            when (fragment.stringTag) {
                TAG_TRADE -> if (tradeFragment == null) {
                    tradeFragment = fragment
                }
                TAG_NEWS -> if (newsFragment == null) {
                    newsFragment = fragment
                }
                TAG_REDPACKAGE -> if (redPackageFragment == null) {
                    redPackageFragment = fragment
                }
                TAG_PROFILE -> if (profileFragment == null) {
                    profileFragment = fragment
                }
            }
        }
    }

    private fun showFragment(fragment: BaseFragment, tag: String) {
        // Selecting the visible tab again does nothing, which also avoids committing an empty
        // transaction.
        if (fragment == currentShowFragment) {
            return
        }
        fragment.stringTag = tag
        val transaction = supportFragmentManager.beginTransaction()
        if (currentShowFragment != null) {
            transaction.hide(currentShowFragment!!)
        }
        // A fragment the manager already holds is only recorded, not added twice. A new fragment
        // is added under its tag, and that tag is what findFragmentByTag matches later.
        if (!fragments.contains(fragment)) {
            if (!fragment.isAdded) {
                if (tag == TAG_REDPACKAGE) {
                    // The red package tab receives its page address as the "url" argument, set
                    // before the fragment is first added.
                    var bundle = Bundle()
                    bundle.putString("url", "http://203.0.113.10:8080")
                    fragment.arguments = bundle
                }
                transaction.add(R.id.fl_container, fragment, tag)
            }
            fragments.add(fragment)
        }
        transaction.show(fragment)
        // commitAllowingStateLoss lets a tab switch go through even after state has been saved.
        // The switch may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss()
        currentShowFragment = fragment
    }

    /**
     * Posts the unread message count for other screens, and is skipped while under review or
     * logged out. The request is retried up to 10 times on error, and count must be non-null
     * integer text.
     */
    private fun loadUnReadMsgCount() {
        if (isUnderReview() || (!User.isLogin)) return
        RetrofitManager.model.getUnreadMsgCount().retry(10).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy {
                    val count = it.retData.count
                    EventBus.getDefault().post(MsgCountEvent(Integer.parseInt(count!!)))
                }
    }

    private fun queryTaskCount() {
        if (isUnderReview() || (!User.isLogin)) return
        TradeClient.api.queryTaskCount()
                .filterApiError()
                .subscribeBy {
                    // A missing "info" object and a missing task_count key both yield 0.
                    val count = it.optJSONObject("info")?.optInt("task_count", 0) ?: 0
                    EventBus.getDefault().post(TaskCountCountEvent(count))
                }
    }

    /**
     * Back closes this screen and opens the main route instead of returning to the previous
     * screen. Any exception is only printed.
     */
    override fun onBackPressed() {
        try {
            finish()
            ARouter.getInstance().build("/rwp/main").navigation(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        Log.d("core", "MainActivity:onLoginEvent")
        getBalance()
        // Same tag rule as onResume, applied once the login event arrives.
        var tag = UserService.get().user?.uid
        if (TextUtils.isEmpty(tag)) tag = "-1"
        val tags = hashSetOf(tag!!)
        JPushInterface.setTags(this, Integer.parseInt(tag), tags)
        Log.e("jiguangTag", "jiguangTag" + tag)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsdtBuyEvent(event: UsdtBuyEvent) {
        getBalance()
    }

    /**
     * Requests the remaining balance only while logged in, bound to this activity's lifetime.
     */
    fun getBalance() {
        if (User.isLogin) {
            RetrofitManager.model.getLeftMoney().filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        Log.d("core", "MainActivity:onLogoutEvent")
        // Clears the cached money state, then removes the push tag built by the same uid-or-"-1"
        // rule used when it was set.
        MoneyCenter.clear()


        var tag = UserService.get().user?.uid
        if (TextUtils.isEmpty(tag)) tag = "-1"
        val tags = hashSetOf(tag!!)
        JPushInterface.deleteTags(this, Integer.parseInt(tag), tags)

        // Each SPUtils instance names a preference file with the same name as the key it removes.
        SPUtils("authname").remove("authname")
        SPUtils("authRechargeName").remove("authRechargeName")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterSuccessEvent(event: RegisterSuccessEvent) {
        // Because register lives in the companion, the flag outlives this activity instance.
        register = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseOrderEvent(event: CloseOrderEvent) {
        // Both close events store the id as text and call doCloseOrder. Appending "" leaves the
        // string unchanged.
        closeOrder = event.id.toString() + ""
        Log.e("will", closeOrder)
        doCloseOrder()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun manualCloseEvents(event: manualCloseEvent) {
        closeOrder = event.id.toString() + ""
        doCloseOrder()
    }

    /**
     * Returns at once when no id is pending. When logged out, the id stays pending. When logged
     * in, closeOrder is cleared right after the request starts rather than when it completes, so a
     * later event may set a new id while the fetch is still running.
     */
    private fun doCloseOrder() {
        if (TextUtils.isEmpty(closeOrder)) return
        if (User.isLogin) {
            Log.e("will", "iam innnnnnnnnnn")
            RetrofitManager.model.userOrder(closeOrder)
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(onError = {}) {
                        Log.e("will", "iam innnnnnnnnnn222222222")
                        it.retData.run {
                            // Builds a ShareOrder from the fetched order's rates, prices,
                            // direction, lever and currency. contract_pl_e2 must be non-null here,
                            // or !! throws inside the subscriber.
                            val shareOrder = ShareOrder(order_rate_e2,
                                    close_price_e2,
                                    open_price_e2,
                                    isLongOrder(),
                                    lever, contract_pl_e2!!, currency_id)

                            if(shareOrder.order_rate_e2?.toInt()!! < 0){
                            }
                        }
                    }
            closeOrder = ""
        }
    }

    // Pass results on to the UMeng share SDK
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first so the base activity and its fragments still receive the result before
        // the share SDK does.
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Prepares the dialog in order, view first and then UI setup, before show. Touches outside the
     * dialog do not dismiss it.
     */
    fun openShareDialog(bitmap: Bitmap) {
        val adDialogFragment = OrderDialog(this, bitmap)
        adDialogFragment.onCreateView()
        adDialogFragment.setUiBeforShow()
        adDialogFragment.setCanceledOnTouchOutside(false)
        adDialogFragment.show()
    }

}
