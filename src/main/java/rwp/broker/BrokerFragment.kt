/*
 * Shows an agent's rebate dashboard: balance, today's figures, a pie of total balance against the
 * amount still needed before withdrawal, friend statistics with avatars, and a count of unclaimed
 * cash tasks. Click listeners set in initView route through ARouter, and most of them go to the
 * login route instead when isLogin(User) is false. loadData starts three independent requests,
 * each bound to ON_DESTROY: agent info goes to displayAgentInfo and switches the LoadSir page,
 * friends go to displayFriends, and the task count is posted as a TaskCountCountEvent that this
 * fragment itself receives on the main thread. Reloads come from onResume, pull-to-refresh, the
 * LoadSir retry callback, a socket push registered in lazyload, and onHiddenChanged once firstLoad
 * is false.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.AgentTotalInfo
import ai.rrr.rwp.socket.model.Friend
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.alertview.OnItemClickListener
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig
import com.razerdp.widget.animatedpieview.data.SimplePieInfo

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.fragment_broker.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.broker.export.TaskCountCountEvent
import rwp.user.export.Service
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin

@Route(path = "/broker/index")
class BrokerFragment : BaseFragment(), OnItemClickListener {
    /**
     * Last agent info shown; it is set only by displayAgentInfo, and until then a tap on the
     * rebate-detail row does nothing.
     */
    private var agentInfo: AgentTotalInfo? = null
    /**
     * LoadSir wrapper around refresh_layout; it stays null until initView registers it, so the
     * safe calls made before then do nothing.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Pie config rebuilt on each successful info load; onResume replays the pie animation only
     * once this is non-null.
     */
    private var config: AnimatedPieViewConfig? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_broker
    }

    override fun initView() {
        super.initView()
        ib_button.setOnClickListener {
            context.finish()
        }
        ll_rebate_detail.setOnClickListener {
            // The info object is attached under "info" whichever route is chosen, including the
            // login page.
            if (agentInfo != null)
                ARouter.getInstance()
                        .build(if (isLogin(User)) "/broker/rebate_detail" else "/user/login")
                        .withSerializable("info", agentInfo)
                        .navigation(context)
            umengEvent(context, "flmx")
        }
        rl_withdraw.setOnClickListener {
            ARouter.getInstance().build("/broker/withdraw").navigation()
            umengEvent(context, "fltx")
            umengEvent(context, "xjtx")
        }
        rl_invite.setOnClickListener {
            ARouter.getInstance()
                    .build(if (isLogin(User)) "/rwp/web" else "/user/login")
                    .withString("title", "邀请朋友")
                    .withString("url", ConfigCenter.getString("static") + "/web/shareApp-red/?token=" + getCurrentUser(User)?.getEncodeToken())
                    .withBoolean("enableShare", false)
                    .navigation()

            umengEvent(context, "yqpy")
        }

        ll_friends.setOnClickListener {
            ARouter.getInstance().build(if (isLogin(User)) "/broker/friends" else "/user/login").navigation(context)
            umengEvent(context, "")

        }
        rl_xz.setOnClickListener {
            // The same friends route serves three tiles, told apart by the int "data" extra (1, 2
            // or 3); ll_friends sends no extra.
            ARouter.getInstance().build(if (isLogin(User)) "/broker/friends" else "/user/login").withInt("data", 1).navigation(context)
            umengEvent(context, "jrxz")
        }
        rl_recharge.setOnClickListener {
            ARouter.getInstance().build(if (isLogin(User)) "/broker/friends" else "/user/login").withInt("data", 2).navigation(context)
            umengEvent(context, "jrcz")
        }
        rl_fee.setOnClickListener {
            ARouter.getInstance().build(if (isLogin(User)) "/broker/friends" else "/user/login").withInt("data", 3).navigation(context)
            umengEvent(context, "jrsxf")
        }

        // 现金任务
        rl_cash_task.setOnClickListener {
            ARouter.getInstance()
                    .build(if (isLogin(User)) "/broker/cash_task" else "/user/login")
                    .navigation(context)
            umengEvent(context, "xjrw")
        }
        // 最新活动
        rl_latest_activity.setOnClickListener {
            ARouter.getInstance().build(if (isLogin(User)) "/rwp/web" else "/user/login")
                    .withString("title", "最新活动")
                    .withString("url", ConfigCenter.getString("static") + "/web/latest_activity/?token=" + getCurrentUser(User)?.getEncodeToken())
                    .navigation()
        }
        // 达人秘籍
        rl_master_book.setOnClickListener {
            ARouter.getInstance().build(if (isLogin(User)) "/rwp/web" else "/user/login")
                    .withString("title", "达人秘籍")
                    .withString("url", ConfigCenter.getString("static") + "/web/latest_activity/?token=" + getCurrentUser(User)?.getEncodeToken())
                    .navigation()
        }
        // 联系客服
        rl_customer_service.setOnClickListener {
            Service.showService(activity!!)
            umengEvent(context, "lxkf8")
        }

        // A pull-to-refresh passes true, so a failure keeps the current content and only ends the
        // refresh animation with a failed state.
        refresh_layout.setOnRefreshListener {
            loadData(true)
        }

        // This lambda is LoadSir's reload callback from its error view; it shows the loading page
        // again and loads with fromRefresh false, so another failure returns to the error page.
        loadService = LoadSir.getDefault().register(refresh_layout) {
            loadService?.showLoading()
            loadData()
        }

    }

    override fun lazyload() {
        super.lazyload()
        // Shows the loading page, subscribes to the GET_AGENT_TASK_MONEY push so that each push
        // reloads everything, and registers with EventBus only if not already registered, which
        // keeps repeated calls from registering twice.
        loadService?.showLoading()
        TradeClient.registerNotify(this, RwpCmd.GET_AGENT_TASK_MONEY, object : RwpResponseHandler<JSONObject>() {
            override fun onSuccess(command: Int, response: JSONObject?) {
                loadData(false)
            }
        })
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Stays true until the first loadData call by a logged-in user; onHiddenChanged and onResume
     * read it.
     */
    private var firstLoad = true

    private fun loadData(fromRefresh: Boolean = false) {
        // When logged out it returns before any request, so whatever page LoadSir shows is left as
        // it is.
        if (!isLogin(User)) return
        firstLoad = false
        // fromRefresh chooses how a failure looks: false switches to the error page, true keeps
        // the content; in both cases the refresh indicator is finished.
        TradeClient.api.getAgentTotalInfo()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    if (!fromRefresh) loadService?.showError()
                    refresh_layout.finishRefresh(false)
                }, onNext = {
                    val agentInfo = it.info
                    displayAgentInfo(agentInfo)
                    loadService?.showSuccess()
                    refresh_layout.finishRefresh(true)
                })
        // On failure the avatar row is hidden and the friend count reads "--"; the agent-info
        // reply also writes tv_friend_size, so whichever reply arrives last sets that text.
        TradeClient.api.queryNewFriends()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    ll_head_imgs.gone()
                    tv_friend_size.text = "--"

                }, onNext = { resp ->
                    displayFriends(resp?.info?.datas)
                })

        TradeClient.api.queryTaskCount()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    EventBus.getDefault().post(TaskCountCountEvent(0))
                }, onNext = {
                    val taskCount= it.optJSONObject("info")?.optInt("task_count",0)?: 0
                    EventBus.getDefault().post(TaskCountCountEvent(taskCount))
                })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads when the fragment is shown again, but only after its views exist and a first
        // load has been attempted.
        if (isViewPrepared && !hidden && !firstLoad) {
            loadData(true)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isViewPrepared) {
            // A non-null config means the pie was drawn at least once, so returning to the screen
            // replays its animation.
            config?.let {
                pie_view?.start()
            }
        }
        // Before any load firstLoad is true, so this passes false and a failed request switches
        // to the error page; later calls only stop the refresh indicator.
        loadData(firstLoad.not())
    }

    override fun onItemClick(item: Any?, position: Int) {
        // Position 0 opens fund withdrawal and position 1 opens transfer-to-account, both behind
        // the login check; any other position is ignored.
        if (position == 0) {
            ARouter.getInstance().build(if (isLogin(User)) "/fund/withdraw" else "/user/login").navigation(context)
        } else if (position == 1) {
            ARouter.getInstance().build(if (isLogin(User)) "/broker/transfer_to_account" else "/user/login").navigation(context)
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskCountCountEvent(event: TaskCountCountEvent) {
        // A positive count writes the unclaimed-task text on the cash-task row, and zero or less
        // clears it.
        if (event.count > 0) {
            rl_cash_task.setRightString("有${event.count}个任务奖励未领取")
        }else {
            rl_cash_task.setRightString("")
        }
    }


    @SuppressLint("SetTextI18n")
    private fun displayAgentInfo(info: AgentTotalInfo?) {
        // A null info changes nothing, so the views and agentInfo keep their previous values.
        if (info == null) return
        this.agentInfo = info
        tv_amount2.text = info.balance.toYuan(2).toFormatString("0.00")
        tv_today.text = "+" + info.today_balance.toYuan(2).toFormatString("0.00")
        // Amount still needed before withdrawal: a limit of 10000 and a balance of 2500 give 7500,
        // shown in the hint; a limit of 2000 and a balance of 2500 give -500, which is clamped to
        // 0 and the hint is hidden.
        var dsize = info.txbalance_limit - info.balance
        if (dsize <= 0) {
            dsize = 0
            ll_tv_dvalue.gone()
        } else {
            val valueString = dsize.toYuan(2).toFormatString("0.00")
            val s = String.format("再返利%s\n即可提现", valueString)
            val ssb = SpannableStringBuilder(s)
            val sp2px = SizeUtils.sp2px(12f)
            // Only the amount inside the hint is set to 12sp; indexOf finds it after the fixed
            // prefix, and the span ends at the amount's last character.
            ssb.setSpan(AbsoluteSizeSpan(sp2px), ssb.indexOf(valueString), ssb.indexOf(valueString) + valueString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            tv_tx_dvalue.text = ssb
            ll_tv_dvalue.show()
        }

        // Arc lengths follow each slice's share of the sum: total_balance 3 and dsize 1 give 270°
        // and 90°. The slices start at 90°, and when dsize is 0 the first slice fills the whole
        // ring.
        config = AnimatedPieViewConfig().apply {
            // 起始角度
            startAngle(90f)
            // 绘制圆弧的宽度
            strokeWidth(SizeUtils.dp2px(7f))
            // 添加数据 这个严格按照所有数据的总和占整个圆的比例进行弧长计算
            addData(SimplePieInfo(info.total_balance, ContextCompat.getColor(context, R.color.ds_master),
                    "这是第一段"))
            addData(SimplePieInfo(dsize.toDouble(), ContextCompat.getColor(context, R.color.ds_bg),
                    "这是第二段"))
            duration(500)
        }
        pie_view.applyConfig(config)
        pie_view?.start()
        // bonus_ratio is shown as it arrives, with a percent sign appended.
        tv_fl_ratio.text = "${info.bonus_ratio}%"
        tv_friend_size.text = "${info.total_friend}人"
        tv_today_friend.text = info.today_friend.toString()
        tv_today_inmoney.text = info.today_inmoney.toYuan(2).toFormatString("0.00")
        tv_today_fee.text = info.today_fee.toYuan(2).toFormatString("0.00")


    }

    private fun displayFriends(friends: ArrayList<Friend>?) {
        // Hides the row and every avatar slot first, so a shorter list leaves no old avatars
        // behind; a null or empty list leaves the row hidden.
        ll_head_imgs.gone()
        for (i in 0 until ll_head_imgs.childCount) ll_head_imgs.getChildAt(i).gone()
        friends?.forEachIndexed { index, friend ->
            if (index < ll_head_imgs.childCount) {
                ll_head_imgs.show()
                // avatars are filled from the last child backwards
                val iv: ImageView = ll_head_imgs.getChildAt(ll_head_imgs.childCount - index - 1) as ImageView
                iv.show()
                // The default head image is shown while the avatar loads and also when the load
                // fails.
                Glide.with(context).load(friend.headimg).apply(RequestOptions().placeholder(R.drawable.default_head).error(R.drawable.default_head)).into(iv)
            }
        }
    }
}
