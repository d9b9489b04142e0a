/*
 * Builds the profile tab. It wires each entry row to a route or dialog, shows or hides sections by
 * review state and build flavor, and renders balance, frozen amount, grants, total assets and a
 * BTC equivalent. Data arrives through EventBus: login, logout and refresh events redraw the
 * header, while price and money events call updateData. updateData pulls figures from MoneyCenter,
 * stores totalAssets, then calls notifyBtcBenchmarkChanged to convert it with the latest quote.
 * The quote and totalAssets fields are shared state, and the BTC line stays "--" until both are
 * set and a user is logged in.
 */
package ai.rrr.rwp.ui.Fragment

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.app.showShortToast
import ai.rrr.rwp.base.ktx.content.metaData
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.compareVersionNames
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.WeChatGroupDialog
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.ws.event.DataPriceEvent

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.vector.update_app.HttpManager
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback

import kotlinx.android.synthetic.main.fragment_profile.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import java.math.BigDecimal

import rwp.fund.export.MoneyCenter
import rwp.fund.export.MoneyEvent
import rwp.profile.OkGoUpdateHttpUtil
import rwp.profile.export.ActivitiesDialog
import rwp.profile.export.HeadImageChangedEvent
import rwp.profile.export.MsgCountEvent
import rwp.trade.internal.widget.CouponsPackage
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.RefreshUserEvent
import rwp.user.export.Service
import rwp.user.export.currentUser
import rwp.user.export.isLogin

/**
 * Reachable by this route path through ARouter. EventBus registration happens in lazyload, so no
 * subscriber method here receives events before the first lazy load.
 */
@Route(path = "/profile/index")
class ProfileFragment : BaseFragment() {
    /**
     * The latest price event, kept so updateData can pass it to MoneyCenter.calTotalAssets. It is
     * null until the first DataPriceEvent arrives.
     */
    private var event: DataPriceEvent? = null

    /**
     * Set in updateData to the MoneyCenter balance multiplied by 100, and only then formatted
     * through toYuan.
     */
    private var balance: BigDecimal? = null

    /**
     * Uses the same scaling as balance, applied to the frozen amount.
     */
    private var freeze: BigDecimal? = null
    /**
     * Written only by updateData and read by notifyBtcBenchmarkChanged, which leaves the BTC line
     * at "--" while this is null.
     */
    private var totalAssets: BigDecimal? = null
    private val rate:Double? = null

    /**
     * Built on first access. onSuccess switches to the UI thread before it writes quote and
     * redraws, so the quote is written on the same thread where onPriceEvent writes it.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                context?.runOnUiThread {
                    quote = response
                    notifyBtcBenchmarkChanged()
                }
            }
        }
    }





    override fun getLayoutId() = R.layout.fragment_profile

    /**
     * Click wiring runs here, and the review-sensitive sections take their visibility from
     * isUnderReview as it reads at this moment.
     */
    override fun initView() {
        super.initView()


        // 资金
        tv_zj.text = MoneyCenter.getGrants().toString()
        //领取活动红包
        ib_gift.setOnClickListener {
            queryActivities(false)
            umengEvent(context, "hd1")
        }
        // 消息中心
        ib_notify.setOnClickListener {
            // Opens the message center first, then marks all messages read on the server; the
            // badge clears only when that call succeeds.
            ARouter.getInstance().build("/profile/message_center").navigation()
            readAllMsg()
            umengEvent(context, "xxzx1")
        }
        // 用户头像
        iv_avatar.setOnClickListener {
            // Goes to settings when logged in and to login otherwise; the logged-out block below
            // repeats the same routing.
            ARouter.getInstance().build(if (User.isLogin()) "/profile/setting" else "/user/login")
                .navigation()
            umengEvent(context, "sz1")
        }
        //点击未登录头像
        ll_nologin.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/profile/setting" else "/user/login")
                .navigation()
            umengEvent(context, "sz1")
        }


        rl_join_community.setOnClickListener{
            // A logged-out user is sent to login and the dialog is never built.
            if(!User.isLogin()){
                ARouter.getInstance().build("/user/login").navigation()
                return@setOnClickListener
            }
            // activity!! throws if the fragment is detached. The dialog's view is created and
            // prepared before show, so its image view exists when Glide loads into it below.
            val riskDialog = WeChatGroupDialog(activity!!, "加客服微信 送0.01BTC券")
            riskDialog.onCreateView()
            riskDialog.setUiBeforShow()
            riskDialog.setCanceledOnTouchOutside(false)
            riskDialog.show()
            // getConfig(context)!! throws when getConfig returns null, so this path needs app
            // config to be available; the copy button reads the same config.
            Glide.with(this@ProfileFragment.activity!!)
                .load(AppConfigHelper.getConfig(context)!!.cs_config.cs_img)
                    .into(riskDialog.copyWechatImgCode)
            // Copies the customer-service contact from app config to the clipboard as plain text,
            // then closes the dialog and confirms with a toast.
            riskDialog.copyWechat.setOnClickListener{
                //获取剪贴板管理器
                val cm = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
//设置普通Plain
//第一参数是描述（标签），第二个是需要复制到剪切板的字符串
                val mClipData = ClipData.newPlainText("Label", AppConfigHelper.getConfig(context)!!.cs_config.cs_weixin.toString())
//设置剪切板
                cm.primaryClip = mClipData
                riskDialog.dismiss()
                showShortToast("复制成功")
            }

        }

        //充值
        btn_recharge.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/fund/recharge" else "/user/login")
                .navigation()
            umengEvent(context, "cz2")
        }
        // 提现
        btn_withdraw.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/fund/withdraw" else "/user/login")
                .navigation()
            umengEvent(context, "tx1")
        }
        //交易记录
        btn_trading.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/trade/history" else "/user/login")
                .navigation()
            umengEvent(context, "jyjl1")
        }
        //赠金设置
        tv_zj.setOnClickListener {
            // Shows a static explanation dialog about grants, with no login check.
            AlertDialog.Builder(context!!)
                .setView(R.layout.dialog_zj)
                .setNegativeButton("知道了")
                .show()
        }
        //优惠券
        btn_zszg.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/trade/coupons" else "/user/login")
                .navigation()
            umengEvent(context, "lcp1")
        }
        //常见问题
        rl_question.setOnClickListener {
            ARouter.getInstance().build("/profile/common_question").navigation()
            umengEvent(context, "cjwt1")
        }
        //检查更新
        rl_check_update.setOnClickListener {
            checkUpdate()
            umengEvent(context, "jcgx1")
        }
        rl_customer_service.setOnClickListener {
            //在线客服
            Service.showService(context!!)
            umengEvent(context, "lxkf1")

        }
        // 系统设置
        rl_sys_setting.setOnClickListener {
            ARouter.getInstance().build("/profile/setting").navigation()
            umengEvent(context, "sz2")
        }
        //邀请好友送BTC
        rl_yq_friend.setOnClickListener {
            ARouter.getInstance().build(if (User.isLogin()) "/profile/share" else "/user/login")
                .navigation()
            umengEvent(context, "yq2")
        }

        //邀请合伙人
        rl_yq.setOnClickListener{
            // Hands off to CouponsPackage.partnerHome; context!! throws if the fragment is
            // detached.
            val couponsPackage=CouponsPackage()
            couponsPackage.partnerHome(context!!);
            umengEvent(context, "yq2")

        }
        rl_about.setOnClickListener {
            ARouter.getInstance().build("/rwp/about").navigation()
            umengEvent(context, "about_us")
        }


        // 注册提示
        ib_regist_hint.setOnClickListener {
            ARouter.getInstance().build("/user/login").navigation()
            umengEvent(context, "zcyd2")
        }

        // 统一显示 app 版本
        rl_check_update.setRightString("V" + AppUtils.getAppVersionName())

        // Review mode hides the asset block, partner row, action buttons, FAQ and registration
        // hint, and the else branch shows all five. onAccountStatusChanged checks the same flag
        // before showing the hint again.
        if (isUnderReview()) {
            // 资产介绍
            ll_assets.gone()
            // 邀请合伙人
            rl_yq.gone()
            // 买卖按钮
            ll_buttons.gone()
            // 常见问题
            rl_question.gone()
            ib_regist_hint.gone()
        } else {
            // 资产介绍
            ll_assets.show()
            // 邀请合伙人
            rl_yq.show()
            // 买卖按钮
            ll_buttons.show()
            // 常见问题
            rl_question.show()
            ib_regist_hint.show()
        }

        // For the googleplay flavor, read from manifest metadata, the update-check row and its
        // divider are hidden, so checkUpdate cannot be reached from this screen in that build.
        if (context!!.metaData.getString("RWP_FLAVOR") == "googleplay") {
            rl_check_update.gone()
            view_split_check_update.gone()
        }
    }


    /**
     * Registers with EventBus before the first header render, so events posted from here on reach
     * the subscribers. The unread count is then fetched right away.
     */
    override fun lazyload() {
        super.lazyload()
        EventBus.getDefault().register(this)
        onAccountStatusChanged()
        loadUnReadMsgCount()
    }

    override fun onResume() {
        super.onResume()
        loadUnReadMsgCount()
    }

    /**
     * Runs on both hide and show, so every tab switch refetches the badge and the remote version
     * file.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadUnReadMsgCount()
        loadAppLatestVersion()
    }

    private fun loadUnReadMsgCount() {
        // Review mode skips the request entirely and leaves the badge as it is.
        if (isUnderReview()) {
            return
        }
        if (User.isLogin()) {
            // The request is bound to ON_DESTROY, so its callback is dropped after the fragment is
            // destroyed. count!! and parseInt throw if the count is missing or not numeric. For
            // example, "3" posts MsgCountEvent(3) and shows "3", while "0" posts 0 and hides the
            // badge.
            RetrofitManager
                .model
                .getUnreadMsgCount()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    EventBus.getDefault().post(MsgCountEvent(Integer.parseInt(it.retData.count!!)))
                    if (Integer.parseInt(it.retData.count!!).toInt() == 0) {
                        tv_msg_count?.gone()
                    } else {
                        tv_msg_count?.text = it.retData.count.toString()
                        tv_msg_count?.show()
                    }
                })
        }
    }

    /**
     * Fetches a static JSON file under the "static" config base. It only relabels the update row
     * and never starts a download.
     */
    private fun loadAppLatestVersion() {
        val appUrl: String = ConfigCenter.getString("static") + "android/rwp-update-config.json"
        val params = HashMap<String, String>()
        val httpManager = OkGoUpdateHttpUtil()
        httpManager.asyncGet(appUrl, params, object : HttpManager.Callback {
            override fun onResponse(result: String?) {
                try {
                    // A null or malformed response throws inside the try, and the catch discards
                    // it, so the row keeps its version text.
                    val bean = Gson().fromJson(result, UpdateAppBean::class.java)
                    // Acts only when the file says "Yes" and the installed version sorts below
                    // newVersion. Equal versions, such as "2.0.1" against "2.0.1", leave the label
                    // unchanged.
                    if ("Yes" == bean.update) {
                        val appVersion = AppUtils.getAppVersionName() // 应用version
                        val newVersion = bean.newVersion
                        // Version names are compared component by component, numerically where
                        // possible. For example, "1.10.0" sorts above "1.9.0".
                        if (compareVersionNames(appVersion, newVersion) < 0) {
                            // 低版本
                            handler.post { rl_check_update.setRightString("有新版本") }
                        }
                    }
                } catch (t: Throwable) {

                }
            }

            // Network errors are ignored, so the row keeps showing the installed version.
            override fun onError(error: String?) {}
        })
    }

    private fun readAllMsg() {
        RetrofitManager
            .model
            .readAllMsg()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onNext = {
                tv_msg_count.gone()
                EventBus.getDefault().post(MsgCountEvent(0))
            })
    }

    /**
     * Login, logout and refresh events all redraw the header through onAccountStatusChanged on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        onAccountStatusChanged()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        onAccountStatusChanged()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeadImageChangedEvent(event: HeadImageChangedEvent) {
        // Shows the new avatar straight from the event's file instead of reloading the user's
        // head_img URL.
        iv_avatar.setImageURI(Uri.fromFile(event.file))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserEvent(event: RefreshUserEvent) {
        onAccountStatusChanged()
    }

    @SuppressLint("SimpleDateFormat")
    private fun queryActivities(preload: Boolean = true) {
    }


    /**
     * Does nothing for an empty list. Otherwise it copies the list into an ArrayList, so it can go
     * into the Bundle as a Serializable, and shows the dialog in the child fragment manager.
     */
    private fun showActivities(activities: List<ai.rrr.rwp.http.bean.Activity>) {
        if (activities.isEmpty()) {
            return
        }
        val dialog = ActivitiesDialog()
        val args = Bundle()
        args.putSerializable("activities", ArrayList(activities))
        dialog.arguments = args
        dialog.show(childFragmentManager)
    }

    private val UDESK_DOMAIN = "udesksdk.udesk.cn";
    private val AppId = "YOUR_UDESK_APP_ID";
    private val UDESK_SECRETKEY = "YOUR_UDESK_SECRET_KEY";


    /**
     * The latest BTC quote, written by onPriceEvent and by the quote handler on the UI thread.
     */
    internal var quote: Quote? = null

    @SuppressLint("SetTextI18n")
    internal fun notifyBtcBenchmarkChanged() {
        // Needs quote, totalAssets and a logged-in user. If any is missing, control falls to the
        // "--" line, which resets tv_btc but not tv_assets_rmb.
        quote?.let { quote ->
            totalAssets?.let { totalAssets ->
                if (User.isLogin()) {
                    tv_btc?.let {
                        // The BTC value is totalAssets divided by latestPx, kept to six decimals
                        // with half-up rounding. For example, 30000 over 60000 gives 0.500000.
                        val btc = totalAssets.divide(quote.latestPx.toBigDecimal(), 6, BigDecimal.ROUND_HALF_UP)
                        tv_btc.text = btc.toFormatString("0.000000")
                    }
                    // radio_e2 from app config multiplies the toYuan(-1) value after it is divided
                    // by 100. getConfig!! throws if config is null.
                    val r = AppConfigHelper.getConfig(context)!!.radio_e2
                    tv_assets_rmb.text = (totalAssets.toYuan(-1).toDouble()/100.toDouble()*r.toDouble()).toBigDecimalFormatString("0.00")
                    // Returns early so the "--" fallback below does not overwrite the figures just
                    // set.
                    return
                }
            }
        }
        tv_btc?.text = "--"
    }

    private fun checkUpdate() {
        // Shows progress before the request; onAfter and noNewApp each hide it on the UI thread.
        showProgress()
        UpdateAppManager.Builder()
            .setActivity(context!!)
            .setHttpManager(OkGoUpdateHttpUtil())
            .setUpdateUrl(ConfigCenter.getString("base_api") + "site/config")
            .setThemeColor(ContextCompat.getColor(context!!, R.color.ds_master))
            .build().checkNewApp(object : UpdateCallback() {
                override fun onAfter() {
                    runOnUiThread {
                        hideProgress()
                    }
                }


                /**
                 * 项目的特殊情况下需要自行处理解析
                 */
                override fun parseJson(json: String?): UpdateAppBean {
                    val bean = UpdateAppBean()
                    // A null or empty response returns a bean with nothing set.
                    if (!TextUtils.isEmpty(json)) {
                        // Reads the version fields from retData.version_android.
                        val version_android = JSONObject(json).optJSONObject("retData").optJSONObject("version_android");
                        bean.setNewVersion(version_android.optString("new_version"))
                        bean.setApkFileUrl(version_android.optString("apk_file_url"))
                        bean.setUpdateLog(version_android.optString("update_log"))
                        bean.setTargetSize(version_android.optString("target_size"))
                        bean.setConstraint(version_android.optBoolean("constraint"))
                        val appVersion = bean.newVersion
                        val version = AppUtils.getAppVersionName()
                        // Marks "Yes" only when the server version sorts above the installed
                        // one, using the same version comparison as loadAppLatestVersion.
                        if (compareVersionNames(appVersion, version) > 0) {
                            bean.setUpdate("Yes")
                        } else {
                            bean.setUpdate("No")
                        }
                    }
                    return bean
                }

                /**
                 * 没有新版本
                 */
                override fun noNewApp(error: String?) {
                    // Called when no update is found; hides progress and tells the user the app is
                    // already current.
                    runOnUiThread {
                        hideProgress()
                        showLongToast("当前已是最新版本")
                    }
                }
            })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPriceEvent(event: DataPriceEvent) {
        // Needs a BTC entry in event.data, and the !! assertions throw without one. The event is
        // stored so calTotalAssets can value holdings with it, and then every figure is redrawn.
        val btc = event.data!!.get("BTC")!!
        quote = btc.toQuote()
        this.event =event
        updateData()
    }

    fun updateData(){
        try {
            // When logged out, every figure shows dashes and nothing is read from MoneyCenter.
            if (!User.isLogin()) {
                tv_total.text = "--"
                tv_btc?.text = "--"
                tv_assets_rmb.text = "--"
                tv_zj.text="--"
                tv_balance.text = "可用：-- USDT"
                tv_freeze.text = "冻结：-- USDT"
                return
            }

            //可用
            tv_balance.text =  MoneyCenter.getBalance().toYuan().toFormatString("0.00")

            //冻结
            tv_freeze.text = MoneyCenter.getFreeze().toYuan().toFormatString("0.00")
            //赠金
            tv_zj.text=MoneyCenter.getGrants().toString()

            //总资产
            totalAssets = MoneyCenter.calTotalAssets(event)
            // calTotalAssets gets the stored price event, which is null before any price arrives.
            // The total text changes only when the result is non-null.
            totalAssets?.let {
                tv_total.text = it.toYuan().toFormatString("0.00")
            }

            // Replaces the plain balance text set above with a labelled one. Here the value is
            // multiplied by 100 before toYuan, unlike the direct call above; a balance of 12.5
            // becomes BigDecimal(1250.0) before formatting.
            balance= BigDecimal(MoneyCenter.getBalance() * 100)
            balance?.let {
                //可用
                tv_balance.text = "可用：" + it.toYuan().toFormatString("0.00") + " USDT"
            }

            // Scales and relabels the frozen amount in the same way as the balance.
            freeze=BigDecimal(MoneyCenter.getFreeze() * 100)

            freeze?.let {
                //冻结
                tv_freeze.text = "冻结：" + it.toYuan().toFormatString("0.00") + " USDT"

            }

            // Redraws the BTC and converted figures from the totalAssets just stored.
            notifyBtcBenchmarkChanged()

        } catch (e: Exception) {
            // Any exception during the refresh is printed, and text set before the failure stays
            // on screen.
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onAccountStatusChanged() {
        // The total is reset to "-- --" on every account change and stays that way until the next
        // updateData.
        tv_total.text = "-- --"
        // When logged in, it hides the logged-out views and shows the nickname if it is non-empty,
        // or the mobile number otherwise. It then loads head_img with the default placeholder and
        // redraws the BTC figures.
        User.currentUser?.let {
            ll_nologin.gone()
            ib_regist_hint.gone()
            iv_username.text = it.user.mobile
            if (!it.user.nickname.isNullOrEmpty()) {
                iv_username.text = it.user.nickname
            }
            Glide.with(this)
                .load(it.user.head_img)
                .apply(RequestOptions().placeholder(R.drawable.default_head))
                .into(iv_avatar)

            notifyBtcBenchmarkChanged()

        } ?: run {
            // When logged out, it resets the icons, name and figures; the registration hint comes
            // back only outside review mode.
            ib_notify.setImageResource(R.drawable.ic_notify)
            iv_avatar.setImageResource(R.drawable.default_head)
            iv_username.text = ""
            ll_nologin.show()
            if (!isUnderReview()) {
                ib_regist_hint.show()
            }
            tv_btc.text = "--"
            tv_assets_rmb.text = "--"
        }

    }

    //资金变动
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyEvent(event: MoneyEvent) {
        // Any money change triggers a full refresh of the figures.
        updateData()
    }
}
