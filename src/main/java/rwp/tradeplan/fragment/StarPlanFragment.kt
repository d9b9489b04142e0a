/*
 * Shows a paged list of trade plans the user can follow, together with head data about the user's
 * own current follow order, and drives following and cancelling. initView wires the views, the
 * socket push handlers and EventBus. Every path that can change follow state ends in loadData:
 * pull-to-refresh, retry, login or logout, follow or cancel success events, and server pushes of
 * plan orders. loadData combines the plan page request with the my-follow-order request and hands
 * both results to StarTradePlanAdapter. The shared hasFollowed flag is set on each load and blocks
 * a second follow.
 */
package rwp.tradeplan.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.ApiException
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.FollowInfo
import ai.rrr.rwp.socket.model.MyFollowOrderInfo
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toYuan

import android.arch.lifecycle.Lifecycle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.orhanobut.hawk.Hawk

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.fragment_starplan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rwp.tradeplan.R
import rwp.fund.export.FundService
import rwp.fund.export.get
import rwp.fund.internal.VerifyAccountDialog
import rwp.tradeplan.StarTradePlanAdapter
import rwp.tradeplan.export.CancelFollowSuccessEvent
import rwp.tradeplan.export.FollowOrderSuccessEvent
import rwp.tradeplan.widget.KnowDialog
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.isLogin

class StarPlanFragment : BaseFragment() {

    /**
     * Snapshot replies and quote pushes both land here; the new quote is handed to the adapter
     * inside runOnUiThread, so the adapter is only touched from the UI thread. It relies on
     * initView having created the adapter before any quote arrives.
     */
    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                context.runOnUiThread {
                    starTradePlanAdapter!!.quote = response
                }
            }
        }
    }
    /**
     * Server pushes for plan order creation and closing carry nothing this screen reads; they only
     * trigger a fresh first-page load so the list and head data reflect the new order state.
     */
    private val followOrderResponseHandler by lazy {
        object : RwpResponseHandler<Any>() {
            override fun onSuccess(command: Int, response: Any?) {
                loadData()
            }
        }

    }
    private var starTradePlanAdapter: StarTradePlanAdapter? = null

    /**
     * True when the last successful load reported a follow status of 1. Until the first load
     * finishes it stays false.
     */
    private var hasFollowed = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_starplan
    }

    override fun initView() {
        // Registration happens before the views are set up, so pushes or events may arrive at any
        // point after this. Each handler either reloads or writes the quote through the adapter.
        EventBus.getDefault().register(this)
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_PLAN_CREATE_ORDER, followOrderResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_PLAN_CLOSE_ORDER, followOrderResponseHandler)

        toolbar.gone()
        // The follow-rule panel is visible until the key exists. Tapping sb_action stores the key,
        // so the panel stays hidden on every later visit.
        val isFirstWatchPlna = !Hawk.contains("first_watch_plna")
        ll_follow_rule.visibility = if (isFirstWatchPlna) View.VISIBLE else View.GONE
        sb_action.setOnClickListener {
            Hawk.put("first_watch_plna", true)
            ll_follow_rule.gone()
        }

        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        starTradePlanAdapter = StarTradePlanAdapter(mActivity)
        rc_view.adapter = starTradePlanAdapter

        // Clicks of type 0 only react to the cancel-follow view. Any other type casts obj to
        // FollowInfo, so the adapter must pass a FollowInfo for those clicks.
        starTradePlanAdapter!!.setOnItemClickListener(object : StarTradePlanAdapter.OnItemClickListener {
            override fun onItemClick(type: Int, view: View, obj: Any) {
                if (type == 0) {
                    if (view.id == R.id.tv_cancel_follow) {
                        showCancelFollowOrderDialog()
                    }
                } else {
                    val model = obj as FollowInfo
                    if (view.id == R.id.ll) {
                        // The detail screen receives the plan's flags as booleans compared against
                        // "1", the current hasFollowed value and the raw money value, without the
                        // angle2yuan conversion that the follow dialog applies.
                        ARouter.getInstance().build("/tradeplan/starplan_detail")
                            .withString("nickname", model.nickname)
                            .withString("planerid", model.planerid)
                            .withBoolean("isfollow", model.isfollow == "1")
                            .withBoolean("ismyplan", model.ismyplan == "1")
                            .withBoolean("hasFollowed", hasFollowed)
                            .withDouble("limit", model.money)
                            .navigation()
                    } else if (view.id == R.id.tv_follow) {
                        // The checks run in a fixed order: login, own plan, already following this
                        // plan, following someone else. Only a logged-in user who passes all four
                        // reaches the follow dialog.
                        if (!User.isLogin()) {
                            ARouter.getInstance()
                                .build("/user/login")
                                .navigation()
                            return
                        }
                        if (model.isMyPlan()) {
                            showLongToast("不可跟自己的计划")
                            return
                        }

                        if (model.isFollowed()) {
                            showLongToast("您已跟单")
                        } else if (hasFollowed) {
                            // This is the same dialog that is shown when the server rejects a
                            // follow with code 1807, so the local check and the server check end
                            // the same way.
                            showOnlyFollowOne()
                        } else {
                            showFollowDialog(model.money, model.planerid)
                        }
                    }
                }
            }
        })
        // A refresh clears the no-more-data state and reloads page 1. Load-more instead requests
        // the page after the last non-empty one.
        refresh_layout.setOnRefreshListener {
            refresh_layout.resetNoMoreData()
            lazyload()
        }
        refresh_layout.setOnLoadmoreListener {
            loadData(true)
        }
        // The retry callback on the error or empty page shows the loading state again and then
        // reloads page 1.
        loadService = LoadSir.getDefault()
            .register(refresh_layout) {
                loadService?.showLoading()
                loadData()
            }
    }

    override fun lazyload() {
        loadData()
    }

    private var loadService: LoadService<Any>? = null

    /**
     * 是否可跟单
     */
    private fun showFollowDialog(money: Double, planerid: String) {
        val account = FundService.get().cachedAccount
        val limit = angle2yuan(money, 0)
        // The balance, converted with toYuan(2), is compared with the plan's money converted by
        // angle2yuan. If the balance is lower, an information-only dialog with the required amount
        // is shown and no confirmation is offered. The account is dereferenced with !!, so this
        // path expects FundService to already hold a cached account.
        if (account!!.balance.toYuan(2).compareTo(limit) < 0) {
            val str = String.format(resources.getString(R.string.account_not_event), limit)
            KnowDialog.Builder(mActivity)
                .setTitle(str)
                .setTipViewVisible(false)
                .create()
                .show()
            return
        }
        KnowDialog.Builder(mActivity)
            .setTitle("您符合跟单条件，确认是否跟单？")
            .setTip("请保持可用余额足够，否则可能跟单失败")
            .setTipViewVisible(true)
            .setTipIconVisibile(true)
            .showConfirmBtn(true)
            .setNegativeButton(object : KnowDialog.OnClickListener {
                override fun confirm() {
                    verifyAccount(planerid)
                }
            })
            .create().show()
    }

    /** 验证账户后发起跟单 */
    private fun verifyAccount(planerid: String) {
        // The dialog's completeBlock passes the entered code on to followOrder and then closes the
        // dialog, so the follow request is sent only after the user finishes verification.
        val dialog = VerifyAccountDialog().apply {
            completeBlock = {
                followOrder(planerid, it)
                dismiss()
            }
        }
        dialog.show(childFragmentManager)
    }


    private fun followOrder(planerid: String, code: String) {
        val params = JSONObject()
        params.put("planer", planerid)
        params.put("code", code)
        // The request is bound to ON_DESTROY, so callbacks stop once the fragment is destroyed. An
        // ApiException with code 1807 opens the one-follow-only dialog, and every other error
        // shows its message as a toast. On success the list reloads after a 500 ms delay.
        TradeClient.api.startFollowOrder(params).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
            onError = {
                when (it) {
                    is ApiException -> when (it.code) {
                        1807 -> {
                            showOnlyFollowOne()
                        }
                        else -> {
                            showLongToast(it.message)
                        }
                    }
                    else -> showLongToast(it.message)
                }
                it.printStackTrace()
            },
            onNext = {
                showLongToast("跟单成功")
                handler.postDelayed(Runnable { loadData() }, 500)
            }
        )
    }

    private fun showOnlyFollowOne() {
        KnowDialog.Builder(mActivity)
            .setTitle("同一时间仅可跟单一人 \n请先取消先有跟单")
            .setTipViewVisible(false)
            .create()
            .show()
    }

    /**
     * 取消跟单返回 1859 时提示
     */
    private fun showCloseFollowOrderDialog(msg: String) {
        KnowDialog.Builder(mActivity)
            .setTitle(msg)
            .setTipViewVisible(false)
            .create()
            .show()
    }

    /**
     * 取消跟单时提示
     */
    private fun showCancelFollowOrderDialog() {
        val sb = SpannableStringBuilder("取消后大神建仓您将不会自动跟单\n确认取消？")
        // The span runs from length-3 up to, but not including, length-1. For a message of length
        // n it colours the characters at n-3 and n-2 and leaves the final character uncoloured.
        sb.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.ds_alert)),
            sb.length - 3,
            sb.length - 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        AlertDialog
            .Builder(mActivity)
            .setMessage(sb)
            .setPositiveButton(resources.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(resources.getString(R.string.confirm)) { dialog, _ ->
                dialog.dismiss()
                // The request is sent only from the confirm button, after the dialog has been
                // dismissed. The cancel button just closes the dialog.
                cancelFollowOrder()
            }.create().show()
    }

    private fun cancelFollowOrder() {
        TradeClient.api.cancelFollowOrder().filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
            onError = {
                when (it) {
                    is ApiException -> when (it.code) {
                        // Code 1859 shows the server's message in a dialog instead of a toast. The
                        // !! requires that exception to carry a message.
                        1859 -> {
                            showCloseFollowOrderDialog(it.message!!)
                        }
                        else -> {
                            showLongToast(it.message)
                        }
                    }
                    else -> showLongToast(it.message)
                }
                it.printStackTrace()
            },
            onNext = {
                showLongToast("取消跟单成功")
                handler.postDelayed(Runnable { loadData() }, 500)
            }
        )

    }

    private var page = 1
    /**
     * page holds the last page that returned items. A normal load always requests page 1, and a
     * load-more requests page+1. For example, with page at 3, a load-more asks for page 4.
     */
    private fun loadData(loadMore: Boolean = false) {
        var tempPage = 1
        if (loadMore) tempPage = page + 1

        val planParams = JSONObject()
        planParams.put("page", tempPage.toString())
        planParams.put("count", PAGE_SIZE)
        // zip waits for both requests and emits only when each has produced a response. If either
        // fails after filterApiError, the whole load goes to onError.
        val zip = Observable.zip(
            TradeClient.api.queryFollowInfo(planParams).filterApiError(),
            TradeClient.api.queryMyFollowOrder().filterApiError(),
            BiFunction<Resp<Datas<FollowInfo>>, Resp<MyFollowOrderInfo>,
                    Pair<Resp<Datas<FollowInfo>>, Resp<MyFollowOrderInfo>>> { t1, t2 ->
                return@BiFunction Pair(t1, t2)
            }
        )

        zip.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
            onError = {
                hideProgress()
                it.printStackTrace()
                if (loadMore) {
                    // A failed load-more keeps the list already shown. Only a failed first-page
                    // load replaces the content with the error page.
                    refresh_layout.finishLoadmore(false)
                } else {
                    loadService?.showError()
                }
                refresh_layout.finishRefresh(false)
            },
            onNext = {
                hideProgress()
                val plans = it.first.info?.datas ?: ArrayList<FollowInfo>()
                val account = it.second.info
                hasFollowed = account?.status == 1
                with(starTradePlanAdapter!!) {
                    // The head data is refreshed on every load, including load-more, because the
                    // follow-order request runs each time.
                    setHeadData(account)
                    if (loadMore) {
                        addDatas(plans)
                        if (plans.isEmpty()) {
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        } else refresh_layout.finishLoadmore()
                    } else {
                        // On a first-page load the list is replaced. An empty result then shows
                        // the empty page and also stops further load-more.
                        setNewData(plans)
                        loadService?.showSuccess()
                        if (plans.isEmpty()) {
                            loadService?.showEmpty()
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        }
                    }
                    // The page advances only when items came back. With page at 3, a load-more
                    // that returns 10 items sets page to 4, while an empty load-more leaves it at
                    // 3 and marks no more data.
                    if (plans.isNotEmpty()) {
                        page = tempPage
                    }
                }
                refresh_layout.finishRefresh(true)
            }
        )
    }

    /**
     * All four EventBus subscribers run on the main thread and simply reload page 1. Login and
     * logout change which follow order and plans the server returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: FollowOrderSuccessEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: CancelFollowSuccessEvent) {
        loadData()
    }

    companion object {
        /**
         * Sent as the count of each plan page request, alongside the page number, which is sent as
         * a string.
         */
        private const val PAGE_SIZE = 10
    }
}
