/*
 * Shows one planner's trading-plan detail and lets the user follow or unfollow that plan. onCreate
 * injects the route extras, sets the title and calls loadData, whose result setData spreads over
 * the header, the rate cells, the statistics and a seven-day profit chart. The extras isfollow,
 * hasFollowed and ismyplan decide the follow button's text and which branch a click takes.
 * Following goes through a balance check, a confirm dialog and an account-verification dialog
 * before the request is sent. Either follow change resets the flags, reloads the page and posts an
 * event one second later.
 */
package rwp.tradeplan.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.ApiException
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.StarDateDetail
import ai.rrr.rwp.socket.model.StarPlanInfo
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.util.share

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_starplan.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import rwp.fund.export.FundService
import rwp.fund.export.get
import rwp.fund.internal.VerifyAccountDialog
import rwp.tradeplan.R
import rwp.tradeplan.export.CancelFollowSuccessEvent
import rwp.tradeplan.export.FollowOrderSuccessEvent
import rwp.tradeplan.widget.KnowDialog
import rwp.tradeplan.widget.ProfitLineChartView
import rwp.user.export.isLogin

/**
 * 交易计划
 */
@Route(path = "/tradeplan/starplan_detail")
class StarPlanDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set from the route extras; on click it is checked only after isfollow, and when true it
     * shows the one-at-a-time dialog instead of starting the follow flow.
     */
    @JvmField
    @Autowired(desc = "是否已经跟过单")
    var hasFollowed: Boolean = false

    /**
     * Whether the user currently follows this plan; it chooses the button text in setData and, on
     * click, cancel versus follow, and both request successes update it before reloading.
     */
    @JvmField
    @Autowired(desc = "是否跟单")
    var isfollow: Boolean = false

    /**
     * When true the button shows the own-plan text and a click only toasts, so neither the follow
     * nor the cancel request is ever sent.
     */
    @JvmField
    @Autowired(desc = "是否是自己的计划")
    var ismyplan: Boolean = false

    /**
     * Minimum capital handed to showFollowDialog, where angle2yuan(0) converts it before it is
     * compared with the account balance.
     */
    @JvmField
    @Autowired(desc = "是否是自己的计划")
    var limit: Double = 0.0

    /**
     * Cached from the last loaded info only so the share title can quote it; it stays 0.0 until
     * the first load succeeds.
     */
    private var weekplratio: Double = 0.0

    /**
     * Sent as the planer parameter for loading and following, and reused for the trade-record
     * route and the share link.
     */
    @JvmField
    @Autowired(desc = "明星的id")
    var planerid: String = ""

    /**
     * Only used for the toolbar title; an empty value falls back to the generic title.
     */
    @JvmField
    @Autowired(desc = "明星的昵称")
    var nickname: String = ""

    //累计
    val TYPE_TOTAL: String = "累"

    //月
    val TYPE_MONTH: String = "月"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starplan)
        // Injection must run before initView and loadData, because they read nickname and planerid
        // from the injected fields.
        ARouter.getInstance().inject(this)
        initView()
        loadData()
    }

    /**
     * Runs on create and again after each follow or cancel success, so the button text and
     * statistics reflect the new isfollow; the progress view is hidden on both success and error.
     */
    private fun loadData() {
        showProgress()
        val params = JSONObject()
        params.put("planer", planerid)
        val observable = TradeClient.api.queryStarPlanInfo(params).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)

        observable.subscribeBy(
                onError = {
                    hideProgress()
                    it.printStackTrace()
                    showLongToast(it.message)
                },
                onNext = {
                    hideProgress()
                    setData(it.info)
                }
        )
    }

    /**
     * Fills every view from one response and caches the week ratio in weekplratio for the share
     * title.
     */
    private fun setData(info: StarPlanInfo?) {
        //设置名字
        tv_name.text = info?.nickname
        weekplratio = info?.weekplratio!!

        //设置头像
        Glide.with(this).load(info.headimg).apply(RequestOptions().placeholder(R.drawable.default_head)).into(iv_avater)

        //跟单人数
        tv_follow_num.text = "${info.followusers}人跟单"

        //周盈利率
        if (info.weekplratio >= 0) {
            // Zero counts as profit, so a ratio of 0 shows as +0.00 in the profit colour; only the
            // left value gets the sign, while both sides share the colour.
            ct_week_profit_rate.leftbottom.text = "+${info.weekplratio.toBigDecimalFormatString("0.00")}"
            ct_week_profit_rate.leftbottom.setTextColor(ContextCompat.getColor(this@StarPlanDetailActivity, R.color.ds_profit))
            ct_week_profit_rate.rightbottom.setTextColor(ContextCompat.getColor(this@StarPlanDetailActivity, R.color.ds_profit))
        } else {
            ct_week_profit_rate.leftbottom.text = "${info.weekplratio.toBigDecimalFormatString("0.00")}"
            ct_week_profit_rate.leftbottom.setTextColor(ContextCompat.getColor(this@StarPlanDetailActivity, R.color.ds_loss))
            ct_week_profit_rate.rightbottom.setTextColor(ContextCompat.getColor(this@StarPlanDetailActivity, R.color.ds_loss))
        }

        // 是自己的计划
        if (ismyplan) {
            tv_follow_order.text = resources.getString(R.string.my_plan)
        } else {
            // isfollow is read here, which is why the follow and cancel handlers change it before
            // calling loadData.
            tv_follow_order.text = if (isfollow) {
                resources.getString(R.string.cancel_follow_order)
            } else {
                resources.getString(R.string.follow_order)
            }
        }
        //周准确率
        ct_week_accuracy_rate.leftbottom.text = info.weeksuccess
        //月盈利率
        tv_month_profit.text = setData(TYPE_MONTH, "${info.monthplratio}%")
        //累盈利率
        tv_total_profit.text = setData(TYPE_TOTAL, "${info.totalplratio}%")
        //月准确率
        tv_month_accuracy.text = setData(TYPE_MONTH, "${info.monthsuccess}%")
        //累准确率
        tv_total_accuracy.text = setData(TYPE_TOTAL, "${info.successratio}%")

        //交易天数
        tv_trade_days.text = "${info.tradedays}"
        //交易笔数
        tv_trade_num.text = "${info.tradecount}"
        //特权点数
        tv_trade_privilege.text = "${info.acount}"
        // 盈利/亏损点数
        tv_profit_loss_num.text = "${info.pcount}/${info.lcount}"
        //交易分布
        trade_distribute.setData(info.tradedetails)

        //收益折线图
        profit_chart.setProfitData(initOneWeekDate(info.datedetails!!))

        //监听折线图选中值
        profit_chart.setOnValueSelectedListener(object : ProfitLineChartView.OnValueSelectedListener {
            override fun onTouch(date: String) {
            }
        })
    }

    /**
     * Returns exactly seven points, oldest first: midnight six days ago at index 0 through today's
     * midnight at index 6, each in epoch seconds with plratio 0 unless a matching entry fills it
     * in.
     */
    private fun initOneWeekDate(datas: ArrayList<StarDateDetail>): ArrayList<StarDateDetail> {
        val newData = ArrayList<StarDateDetail>()
        //过去七天零点时间
        val oneWeekZeroTime = ArrayList<Long>()
        val sdf = SimpleDateFormat("yyyyMMdd HH:mm:ss")
        val c = Calendar.getInstance()
        // Only hour, minute and second are reset; leftover milliseconds disappear in the division
        // by 1000, so the values are whole-second midnights in the device time zone.
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)

        oneWeekZeroTime.add(0, c.getTimeInMillis() / 1000)
        newData.add(0, StarDateDetail(oneWeekZeroTime[0], 0f))

        // Each step goes back one day and inserts at index 0 in both lists, which keeps
        // oneWeekZeroTime and newData aligned index for index.
        for (i in 1..6) {
            c.add(Calendar.DATE, -1)
            val time = c.getTimeInMillis() / 1000
            println("第" + i + "天时间：" + sdf.format(c.getTime()) + ">>" + time);
            oneWeekZeroTime.add(0, time)
            newData.add(0, StarDateDetail(time, 0f))
        }

        (0 until datas.size).forEach { j ->
            if (oneWeekZeroTime.contains(datas[j].tradedate)) {
                // A tradedate must equal a midnight exactly to match, so entries outside the week
                // or not on midnight are dropped, and a repeated date keeps the later value; for
                // example a tradedate equal to today's midnight sets newData[6].
                val index = oneWeekZeroTime.indexOf(datas[j].tradedate)
                newData[index].plratio = datas[j].plratio
            }
        }

        LogUtils.d("DateDetail >> $newData")

        return newData
    }

    /**
     * 设置上面的数据
     */
    private fun setData(info: String, data: String): SpannableStringBuilder {
        // Assumes a one-character label such as TYPE_MONTH: for "月 12%" the label span covers
        // index 0 to 1, index 1 is the space, and the data span runs from 2 to the end at 5.
        var ssb3 = SpannableStringBuilder(info + " " + data)
        // 设置 “累” / “月” 前景色
        ssb3.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.ds_second_level_text)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // 跳过空格，设置数据部分前景色
        ssb3.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.ds_content)), 2, ssb3.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb3
    }

    private fun initView() {
        toolbar_title.text = if (TextUtils.isEmpty(nickname)) "交易计划" else "$nickname" + "的交易计划"
        registerListener()
    }


    /**
     * 注册监听
     */
    private fun registerListener() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        fl_share.setOnClickListener(this)
        tv_trade_record.setOnClickListener(this)
        tv_follow_order.setOnClickListener(this)
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_trade_record -> {//交易记录
                ARouter.getInstance().build("/tradeplan/trade_record").withString("orderid","").withString("planerid", planerid).navigation()
            }
            // Sharing requires login; the link joins the static address from ConfigCenter with
            // planerid, and the title quotes the raw cached weekplratio.
            R.id.fl_share -> {//分享
                if (!User.isLogin()) {
                    ARouter.getInstance().build("/user/login").navigation()
                    return
                }

                val shareTitle = "向大家推荐一个交易计划，近一周盈利率${weekplratio}%，免费跟单躺着赚钱";
                val shareContent = "大神交易我就跟，无需自己动手，躺着赚钱"
                val url = "${ConfigCenter.getString("static")}/web/planDisplay/?planer=${planerid}"
                share(this, url, shareTitle, shareContent)
            }
            R.id.tv_follow_order -> {//跟单
                // Checks run in order: login, own plan, currently following (cancel), already
                // followed (blocking dialog), then the follow flow.
                if (!User.isLogin()) {
                    ARouter.getInstance().build("/user/login").navigation()
                    return
                }
                if (ismyplan) {
                    showLongToast("不可跟自己的计划")
                    return
                }
                if (isfollow) {
                    //取消跟单
                    cancelFollowOrder()
                } else {
                    if (hasFollowed) {
                        showOnlyFollowOne()
                    } else {
                        showFollowDialog(limit, planerid)
                    }
                }
            }
        }
    }

    /**
     * Shown both for hasFollowed on click and for API code 1807 from followOrder.
     */
    private fun showOnlyFollowOne() {
        KnowDialog.Builder(this).setTitle("同一时间仅可跟单一人 \n请先取消先有跟单")
                .setTipViewVisible(false)
                .create()
                .show()
    }


    /**
     *  取消跟单
     */
    private fun cancelFollowOrder() {
        // The cancel request carries no parameters.
        val observable = TradeClient.api.cancelFollowOrder().filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        observable.subscribeBy(
                onError = {
                    if (it is ApiException) {
                        // For ApiException errors, code 1859 shows the server message in a
                        // dialog that must be acknowledged and other codes toast it; any other
                        // error toasts its message as well.
                        when (it.code) {
                            1859 -> {
                                showCloseFollowOrderDialog(it.message!!)
                            }
                            else -> {
                                showLongToast(it.message)
                            }
                        }
                    } else {
                        showLongToast(it.message)
                    }
                    it.printStackTrace()
                },
                onNext = {
                    showLongToast("取消跟单成功")
                    isfollow = false
                    hasFollowed = false
                    loadData()
                    handler.postDelayed({
                        // Posted one second after success through handler, after loadData has
                        // already been started.
                        EventBus.getDefault().post(CancelFollowSuccessEvent())
                    }, 1000L)
                }
        )
    }


    /**
     * 平仓提示
     */
    private fun showCloseFollowOrderDialog(msg: String) {
        KnowDialog.Builder(this).setTitle(msg)
                .setTipViewVisible(false)
                .create()
                .show()
    }


    /**
     * 显示 账户 余额不足对话框 money 最小余额
     */
    private fun showFollowDialog(mincapital: Double, planerid: String) {
        // Uses the cached account rather than fetching one, so the check compares against whatever
        // balance the fund service last stored.
        val account = FundService.get().cachedAccount!!
        val money = angle2yuan(mincapital, 0)

        // A balance equal to the minimum passes; only a strictly smaller one shows the
        // insufficient-balance dialog with the minimum formatted into the message.
        if (account.balance.toYuan(2) < money) {
            KnowDialog.Builder(this).setTitle(String.format(resources.getString(R.string.account_not_event), money))
                    .setTipViewVisible(false)
                    .create()
                    .show()
            return
        }

        // 确认跟单
        KnowDialog.Builder(this).setTitle("您符合跟单条件，确认是否跟单？")
                .setTip("请保持可用余额足够，否则可能跟单失败")
                .setTipViewVisible(true)
                .setTipIconVisibile(true)
                .showConfirmBtn(true)
                .setNegativeButton(object : KnowDialog.OnClickListener {
                    // This confirm callback, registered through setNegativeButton, is what starts
                    // account verification.
                    override fun confirm() {
                        verifyAccount(planerid)
                    }
                })
                .create()
                .show()
    }

    private fun verifyAccount(planerid: String) {
        val dialog = VerifyAccountDialog()
        // The entered code goes to followOrder and the dialog closes as soon as the request is
        // started, before its result arrives.
        dialog.completeBlock = { code: String ->
            followOrder(planerid,code)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager)
    }

    /**
     * 跟单
     */
    private fun followOrder(planerid: String, code:String) {
        val params = JSONObject()
        params.put("planer", planerid)
        if (ConfigCenter.env == "debug") {
            params.put("code", "xww")
        } else {
            params.put("code", code)
        }

        val observable = TradeClient.api.startFollowOrder(params).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)

        observable.subscribeBy(
                onError = {
                    when (it) {
                        is ApiException -> {
                            // API code 1807 reuses the one-at-a-time dialog; other API errors and
                            // non-API errors toast their message.
                            when (it.code) {
                                1807 -> {
                                    showOnlyFollowOne()
                                }
                                else -> {
                                    showLongToast(it.message)
                                }
                            }
                        }
                        else -> showLongToast(it.message)
                    }
                    it.printStackTrace()
                },
                onNext = {
                    showLongToast("跟单成功")
                    isfollow = true
                    handler.postDelayed({
                        // On success isfollow becomes true so the reload shows the cancel text,
                        // hasFollowed is left unchanged, and this event fires one second later
                        // while loadData runs immediately.
                        EventBus.getDefault().post(FollowOrderSuccessEvent())
                    }, 1000L)
                    loadData()
                }
        )


    }
}
