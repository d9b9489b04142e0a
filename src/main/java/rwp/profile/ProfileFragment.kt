/*
 * Shows the profile screen: the account header, asset totals, message and coupon badges, and menu
 * rows that route elsewhere through ARouter, many of them to the login route when no user is
 * logged in. State comes from several sources: trade-socket quotes, a rate request, FundService
 * position callbacks, IM message counts, and EventBus login, logout and user events. Each source
 * stores its part in a field and redraws. The fields quote, rate and totalAssets are combined only
 * in notifyBtcBenchmarkChanged, so any one of them arriving refreshes the derived asset texts.
 * Listeners are registered in lazyload, and the fund and IM listeners are removed in onDestroy.
 */
package rwp.profile

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.content.getMetaData
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.compareVersionNames
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.Activity
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.vector.update_app.HttpManager
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.fragment_profile.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.fund.export.FundService
import rwp.fund.export.OnPositionsListener
import rwp.fund.export.get
import rwp.im.export.ImService
import rwp.im.export.OnImMsgCountListener
import rwp.im.export.getOrNull
import rwp.profile.export.ActivitiesDialog
import rwp.profile.export.HeadImageChangedEvent
import rwp.profile.export.MsgCountEvent
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.RefreshUserEvent
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin

@Route(path = "/profile/index")
class ProfileFragment : BaseFragment(), OnPositionsListener, OnImMsgCountListener {
    /**
     * Latest quote from the trade socket, set by quoteResponseHandler; it is null until the first
     * snapshot or push arrives, and while null notifyBtcBenchmarkChanged shows "--".
     */
    private var quote: Quote? = null
    /**
     * Rate from loadRate; while it is null tv_assets_rmb shows "--", but tv_btc can still be
     * filled.
     */
    private var rate: Double? = null
    /**
     * Total assets last reported by onPositionsChanged while logged in; it is not cleared on
     * logout, so notifyBtcBenchmarkChanged also checks User.isLogin().
     */
    private var totalAssets: BigDecimal? = null
    /**
     * One handler is shared by both the snapshot and quote-push registrations in lazyload; lazy,
     * so it is built on first registration.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                // The socket callback is moved to the UI thread before the quote is stored,
                // because notifyBtcBenchmarkChanged writes to views.
                context.runOnUiThread {
                    this@ProfileFragment.quote = response
                    notifyBtcBenchmarkChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_profile

    override fun initView() {
        super.initView()
        ib_gift.setOnClickListener {
            queryActivities(false)
            context.umengEvent("hd1")
        }
        ib_notify.setOnClickListener {
            ARouter.getInstance().build("/profile/message_center").navigation()
            readAllMsg()
            context.umengEvent("xxzx1")
        }

        // The avatar and the logged-out block share one action: settings for a logged-in user,
        // otherwise the login route.
        iv_avatar.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/profile/setting" else "/user/login").navigation()
            context.umengEvent("sz1")
        }
        ll_nologin.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/profile/setting" else "/user/login").navigation()
            context.umengEvent("sz1")
        }
        btn_video.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                    .withString("url", "https://m.v.qq.com/play.html?vid=q0766u00wu4&ptag=v_qq_com%23v.play.adaptor%233&from=groupmessage")
                    .navigation()
            context.umengEvent("jssp1")
        }
        // The fund, trade, coupon and broker buttons follow the same pattern: the target route
        // only for a logged-in user, else login.
        btn_recharge.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login").navigation()
            context.umengEvent("cz2")
        }
        btn_withdraw.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/fund/withdraw" else "/user/login").navigation()
            context.umengEvent("tx1")
        }
        btn_trading.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/trade/history" else "/user/login").navigation()
            context.umengEvent("jyjl1")
        }
        btn_coupon.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/trade/coupons" else "/user/login").navigation()
            context.umengEvent("ticket2")
        }
        btn_broker.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/broker/main" else "/user/login").navigation()
            context.umengEvent("broker")
        }
        rl_coupon.setOnClickListener { view ->
            val user = User.getCurrentUser()
            ARouter.getInstance().build(if (User.isLogin()) "/rwp/web" else "/user/login")
                    .withString("title", getString(R.string.get_coupon_must_be_make_money))
                    .withString("url", "${ConfigCenter.getString("static")}/web/shareApp1/?token=${user?.encodeToken}")
                    .navigation()
            context.umengEvent("fxsq1")
        }

        rl_question.setOnClickListener {
            ARouter.getInstance().build("/profile/common_question").navigation()
            context.umengEvent("cjwt1")
        }

        rl_check_update.setOnClickListener {
            checkUpdate()
            context.umengEvent("jcgx1")
        }


        rl_customer_service.setOnClickListener { view ->
            ARouter.getInstance().build(if (User.isLogin()) "/im/im" else "/user/login").navigation()
            context.umengEvent("lxkf1")
        }

        rl_sys_setting.setOnClickListener { view ->
            ARouter.getInstance().build("/profile/setting").navigation()
            context.umengEvent("sz2")
        }
        rl_about.setOnClickListener { view ->
            ARouter.getInstance().build("/rwp/web")
                    .withString("url", "http://h5.company.example/web/aboutUs/")
                    .navigation()
            context.umengEvent("about_us")
        }
        // 注册引导
        ib_regist_hint.setOnClickListener { view ->
            ARouter.getInstance().build("/account/register_phone").navigation()
            context.umengEvent("zcyd2")
        }
        // Shows the installed version name; loadAppLatestVersion may later replace it with the
        // new-version text.
        rl_check_update.setRightString("V${AppUtils.getAppVersionName()}")

        // Both branches set every listed view explicitly, so the result never depends on layout
        // defaults; onAccountStatusChanged also toggles ib_regist_hint by login state.
        if (isUnderReview()) {
            btn_video.gone()
            ll_assets.gone()
            rl_coupon.gone()
            ll_buttons.gone()
            rl_question.gone()
            ib_regist_hint.gone()
        } else {
            btn_video.show()
            ll_assets.show()
            rl_coupon.show()
            ll_buttons.show()
            rl_question.show()
            ib_regist_hint.show()
        }
        // The update row and its separator are hidden only when the RWP_FLAVOR meta-data equals
        // "googleplay".
        if (context.getMetaData().getString("RWP_FLAVOR") == "googleplay") {
            rl_check_update.gone()
            view_split_check_update.gone()
        }
    }

    /**
     * Runs the first account redraw, then subscribes to EventBus, socket snapshot and quote
     * pushes, fund positions and, when the IM service is present, message counts, and starts the
     * first rate and unread-count loads.
     */
    override fun lazyload() {
        super.lazyload()
        onAccountStatusChanged()
        EventBus.getDefault().register(this)
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        get(FundService).registerOnPositionsListener(this)
        getOrNull(ImService)?.registerOnImMsgCountListener(this)
        loadRate()
        loadUnReadMsgCount()
    }

    /**
     * Refreshes on every resume; onHiddenChanged runs the same three loads on both hide and show,
     * since hidden is not checked.
     */
    override fun onResume() {
        super.onResume()
        loadRate()
        loadUnReadMsgCount()
        loadAppLatestVersion()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadRate()
        loadUnReadMsgCount()
        loadAppLatestVersion()
    }

    private fun loadRate() {
        TradeClient.api.rate
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy {
                    // Stores it.info?.rate, which is null when info is missing, then redraws; the
                    // subscription ends at ON_DESTROY.
                    this.rate = it.info?.rate
                    notifyBtcBenchmarkChanged()
                }
    }

    private fun loadUnReadMsgCount() {
        // Skipped when under review or logged out, which leaves the badge as it was.
        if (!isUnderReview() && User.isLogin())
            RetrofitManager.model.unreadMsgCount
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy { result ->
                        val count = if (result.info ?: 0 > 99) 99 else result.info ?: 0
                        // The count is capped at 99, and a null info counts as 0; for example, 150
                        // becomes 99. The capped value is broadcast as MsgCountEvent, and a zero
                        // count hides the badge.
                        EventBus.getDefault().post(MsgCountEvent(count))
                        if (count == 0)
                            tv_msg_count?.gone()
                        else {
                            tv_msg_count?.text = count.toString()
                            tv_msg_count?.show()
                        }
                    }
    }

    /**
     * 加载版本信息
     */
    private fun loadAppLatestVersion() {
        // Fetches the same config JSON that checkUpdate uses, but only relabels the update row;
        // errors, malformed JSON or a null result are swallowed, and the label stays as initView
        // set it.
        OkGoUpdateHttpUtil()
                .asyncGet(
                        "${ConfigCenter.getString("static")}/android/rwp-update-config.json",
                        HashMap()
                        , object : HttpManager.Callback {
                    override fun onError(error: String?) {
                    }

                    override fun onResponse(result: String?) {
                        try {
                            val bean = Gson().fromJson(result, UpdateAppBean::class.java)
                            if ("Yes" == bean.update) {
                                // Relabels only when compareVersionNames returns a negative value,
                                // the exact opposite of the test checkUpdate uses to clear the
                                // update flag.
                                if (compareVersionNames(AppUtils.getAppVersionName(), bean.newVersion) < 0) {
                                    // The view change is posted through handler because it is made
                                    // from the HTTP callback.
                                    handler.post { rl_check_update.setRightString("有新版本") }
                                }
                            }
                        } catch (t: Throwable) {

                        }
                    }
                })
    }

    /**
     * 阅读所有消息
     */
    private fun readAllMsg() {
        // Called right after the message center opens; on success it hides the badge and
        // broadcasts a zero count for other subscribers.
        RetrofitManager.model.readAllMsg()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy {
                    tv_msg_count.gone()
                    EventBus.getDefault().post(MsgCountEvent(0))
                }
    }

    /**
     * 登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) = onAccountStatusChanged()

    /**
     * 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) = onAccountStatusChanged()

    /**
     * 头像更换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeadImageChangedEvent(event: HeadImageChangedEvent) {
        // Shows the new local file directly instead of reloading user.headImg through Glide.
        iv_avatar.setImageURI(Uri.fromFile(event.file))
    }

    /**
     * Login, logout and user-refresh events all redraw the header through onAccountStatusChanged
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserEvent(event: RefreshUserEvent) = onAccountStatusChanged()

    /**
     * 持仓变化时刷新优惠券数量和总资产
     */
    override fun onPositionsChanged(
            balance: BigDecimal?, totalProfitAndLoss: BigDecimal?, totalAssets: BigDecimal?) {
        // When logged out, the method returns before totalAssets is stored or any asset text
        // changes.
        if (!User.isLogin()) {
            tv_coupon_count.gone()
            return
        }
        // The coupon count comes from FundService's cached account, not from the callback
        // arguments; counts above 9 show "...", 1 to 9 show the number, and 0 or no account hides
        // the badge.
        val account = get(FundService).cachedAccount
        if (account != null && account.couponcount > 0) {
            tv_coupon_count.show()
            if (account.couponcount > 9)
                tv_coupon_count.text = "..."
            else
                tv_coupon_count.text = account.couponcount.toString()
        } else {
            tv_coupon_count.gone() // 隐藏优惠券数量, 因为已经没有优惠券了
        }
        // A null totalAssets is stored as well, which makes notifyBtcBenchmarkChanged show "--",
        // while tv_total keeps its previous text.
        this.totalAssets = totalAssets
        totalAssets?.let {
            tv_total.text = it.toYuan(2).toPlainString()
        }
        notifyBtcBenchmarkChanged()
    }

    /**
     * 接收消息
     */
    override fun onImMsgCountChanged(count: Int) {
        // A logged-out user or a zero count clears the right-hand text.
        if (User.isLogin() && count > 0)
            rl_customer_service.setRightString("您有${count}个新消息")
        else
            rl_customer_service.setRightString("")
    }

    /**
     * 登录状态变更时刷新数据
     */
    @SuppressLint("SetTextI18n")
    private fun onAccountStatusChanged() {
        // The total is reset on every account change and is filled again only by the next
        // onPositionsChanged.
        tv_total.text = "-- --"
        val user = User.getCurrentUser()
        if (user != null) {
            ll_nologin.gone()
            ib_regist_hint.gone()
            iv_username.text = user.account
            // A non-empty nickname replaces the account name set just above.
            if (!TextUtils.isEmpty(user.nickname))
                iv_username.text = user.nickname
            Glide.with(this)
                    .load(user.headImg)
                    .apply(RequestOptions().placeholder(R.drawable.default_head))
                    .into(iv_avatar)
            // Redraws the derived asset texts from whatever quote, rate and assets are already
            // stored.
            notifyBtcBenchmarkChanged()
        } else {
            ib_notify.setImageResource(R.drawable.ic_notify)
            iv_avatar.setImageResource(R.drawable.default_head)
            iv_username.text = ""
            ll_nologin.show()
            if (!isUnderReview())
                ib_regist_hint.show()
            // The derived asset texts are reset directly here, not through
            // notifyBtcBenchmarkChanged.
            tv_btc.text = "--"
            tv_assets_rmb.text = "--"
        }
    }

    /**
     * 是否自动触发 如果是自动 则没有progress 弹窗
     */
    @SuppressLint("SimpleDateFormat")
    private fun queryActivities(preload: Boolean = true) {
        // Automatic calls use the default preload of true and run without the progress dialog or
        // toasts; the gift button passes false.
        if (!preload)
            showProgress()
        RetrofitManager.model.activities
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (!preload) {
                        hideProgress()
                        showLongToast(getString(R.string.network_error))
                    }
                }, onNext = {
                    if (!preload) {
                        hideProgress()
                    }
                    val key = "today-activities-dialog-${SimpleDateFormat("yyyy-MM-dd").format(Date())}"
                    val isEmpty = it.info == null || it.info!!.isEmpty()
                    if (!preload && isEmpty) {
                        // Only a manual request reports an empty list; a preload stays silent.
                        showLongToast(getString(R.string.activity_empty_hint))
                    }
                    if ((!preload || (preload && !Hawk.contains(key))) && !isEmpty) {
                        // The Hawk key holds today's date, so an automatic call shows the dialog
                        // at most once a day. A manual call shows it whenever the list is
                        // non-empty and also marks today as shown, so a later preload that day
                        // shows nothing.
                        showActivities(it.info ?: ArrayList())
                        Hawk.put(key, 1)
                    }
                })
    }

    private fun showActivities(activities: List<Activity>) {
        // Returns early on an empty list; the list is copied into an ArrayList so it can go into
        // the bundle as a Serializable.
        if (activities.isEmpty())
            return
        ActivitiesDialog().apply {
            val bundle = Bundle()
            bundle.putSerializable("activities", ArrayList(activities))
            arguments = bundle
            // Uses the child fragment manager, so the dialog belongs to this fragment.
            show(this@ProfileFragment.childFragmentManager)
        }
    }

    /**
     * 当行情有变化时调用 或者当快照有变化时调用
     */
    @SuppressLint("SetTextI18n")
    internal fun notifyBtcBenchmarkChanged() {
        // Needs assets, a quote and a logged-in user; otherwise only tv_btc is reset, and
        // tv_assets_rmb keeps its text.
        val q = this.quote
        val a = this.totalAssets
        if (a == null || q == null || !User.isLogin()) {
            tv_btc?.text = "--"
            return
        }
        tv_btc?.let {
            // Assets divided by the quote's latestPx, rounded half-up to 6 places; for example,
            // 1000 over 3 gives 333.333333.
            val quo = a.divide(q.latestPx.toBigDecimal(), 6, BigDecimal.ROUND_HALF_UP)
            it.text = quo.toFormatString("0.000000")
        }
        val r = this.rate
        // Without a rate, the first figure stays filled and only tv_assets_rmb shows "--".
        if (r == null) {
            tv_assets_rmb.text = "--"
            return
        }
        // Multiplies a.toYuan(-1) as a double by the rate and formats the result with two
        // decimals.
        tv_assets_rmb.text = (a.toYuan(-1).toDouble() * r).toBigDecimalFormatString("0.00")
    }


    /** 检查更新 */
    private fun checkUpdate() {
        // The progress dialog is closed by onAfter or noNewApp.
        showProgress()
        UpdateAppManager.Builder()
                //当前Activity
                .setActivity(context)
                .setHttpManager(OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl(ConfigCenter.getString("static") + "/android/rwp-update-config.json")
                .setThemeColor(ContextCompat.getColor(context, R.color.ds_master))
                .build()
                .checkNewApp(object : UpdateCallback() {
                    override fun onAfter() {
                        runOnUiThread { hideProgress() }
                    }

                    // Sets update to "No" when compareVersionNames reports the installed version
                    // as equal or newer, so the update manager takes its no-update path instead of
                    // offering the download.
                    override fun parseJson(json: String?): UpdateAppBean {
                        val bean = super.parseJson(json)
                        if ("Yes" == bean.update) {
                            if (compareVersionNames(AppUtils.getAppVersionName(), bean.newVersion) >= 0)
                                bean.update = "No"
                        }
                        return bean
                    }

                    override fun noNewApp(error: String?) {
                        runOnUiThread {
                            hideProgress()
                            // Tells the user the installed version is already the latest.
                            this@ProfileFragment.showLongToast("当前已是最新版本")
                        }
                    }

                })
    }

    /**
     * Removes the fund and IM listeners added in lazyload before the base teardown runs.
     */
    override fun onDestroy() {
        get(FundService).unregisterOnPositionsListener(this)
        getOrNull(ImService)?.unregisterOnImMsgCountListener(this)
        super.onDestroy()
    }

}
