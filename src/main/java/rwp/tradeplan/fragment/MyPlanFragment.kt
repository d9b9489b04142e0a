/*
 * Shows the signed-in user's own trade plan: lazyload fetches the plan info, and setData either
 * shows the start-plan overlay or fills in the stats, the profit chart and the stop/recover
 * button. The start, stop and recover buttons call TradeClient.api and report errors through
 * KnowDialog or toasts. myPlanStatus, pauseTime, tradeDate and totalRate are written by setData
 * and the chart listener, and read later by click handlers. Login and logout events received
 * through EventBus trigger a reload.
 */
package rwp.tradeplan.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.socket.ApiException
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.DateDetail
import ai.rrr.rwp.socket.model.MyPlanInfo
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toDay
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.util.share

import android.arch.lifecycle.Lifecycle
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_myplan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.tradeplan.R
import rwp.tradeplan.widget.KnowDialog
import rwp.tradeplan.widget.MyPlanPopWindow
import rwp.tradeplan.widget.ProfitLineChartView
import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.UserService
import rwp.user.export.get

class MyPlanFragment : BaseFragment() {

    /**
     * Created on first use in showPopwindow and then reused for every later help tap.
     */
    private var popWindow: MyPlanPopWindow? = null
    private var popView: View? = null
    /**
     * Copied from info.totalplratio in setData and put into the share title, so it stays 0.0 until
     * the first plan load succeeds.
     */
    private var totalRate: Double = 0.toDouble()
    /**
     * Picks the action of btn_stop_plan: HAS_START_PLAN asks to stop, RECOVER_PLAN tries to
     * recover, and any other value does nothing.
     */
    private var myPlanStatus: Int? = NOT_START_PLAN
    private var plshareratio: Int? = NOT_START_PLAN
    /**
     * Date sent to the profit-detail screen. setData sets it to the first chart entry, and
     * touching the chart replaces it.
     */
    private var tradeDate: String = ""
    /**
     * Set only when myPlanStatus becomes RECOVER_PLAN, so remainingTime, which parses it, is
     * reached only after it holds a number.
     */
    private var pauseTime: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_myplan
    }

    override fun initView() {
        popView = View.inflate(mActivity, R.layout.pop_view_myplan, null)
        EventBus.getDefault().register(this)

        rl_share_plan.setOnClickListener {
            val shareTitle = "向大家推荐一个交易计划，近一周盈利率$totalRate%，免费跟单躺着赚钱"
            val shareContent = "大神交易我就跟，无需自己动手，躺着赚钱"
            // The double-bang requires a logged-in user, and the user's uid, the planer id that the
            // plan requests send, becomes the planer query parameter of the share link.
            val shareUrl = ConfigCenter.getString("static") + "/web/planDisplay/?planer=" + UserService.get().user!!.uid
            share(context, shareUrl, shareTitle, shareContent)
        }

        // Loads the font asset named by PATH and applies it only to the commission-rate text.
        val typeFace: Typeface = Typeface.createFromAsset(mActivity.assets, PATH)
        tv_profit_commission_rate.typeface = typeFace

        tv_deduct_detail.setOnClickListener {
            ARouter.getInstance().build("/tradeplan/followtrade_profit_detail")
                    .withString("date", tradeDate)
                    .navigation()
        }

        // Stop and recover share this button, and myPlanStatus decides which dialog opens.
        btn_stop_plan.setOnClickListener {
            when (myPlanStatus) {
                HAS_START_PLAN ->
                    showConfirmStopPlanDialog()
                RECOVER_PLAN ->
                    showRecoverPlanDialog()
            }
        }

        profit_chart.setOnValueSelectedListener(object : ProfitLineChartView.OnValueSelectedListener {
            override fun onTouch(date: String) {
                // Stores the date of the touched chart point, so the next tap on tv_deduct_detail
                // opens that day instead of the default set in setData.
                tradeDate = date
            }

        })

        sb_start_myplan.setOnClickListener {
            TradeClient.api.startMyPlan()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy({ throwable ->
                        if (throwable is ApiException) {
                            // Only these two codes open a dialog. Any other ApiException code
                            // shows its message in a toast, and so do non-API errors.
                            when (throwable.code) {
                                1851 -> {
                                    val stringBuilder = SpannableStringBuilder(resources.getString(R.string.trade_count_not_enough))
                                    // Colors only the second-to-last character of the resource
                                    // string.
                                    stringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.ds_profit)), stringBuilder.length - 2, stringBuilder.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                                    KnowDialog.Builder(mActivity)
                                            .setTitle(stringBuilder)
                                            .create()
                                            .show()
                                }
                                1852 -> KnowDialog.Builder(mActivity)
                                        .setTitle(resources.getString(R.string.trade_profit_not_enough))
                                        .create()
                                        .show()
                                else -> showLongToast(throwable.msg)
                            }

                        } else
                            showLongToast(throwable.message)
                    })
                    {
                        showLongToast("开启计划成功")
                        // Reloads the info so setData sees the new status, and hides the start
                        // overlay right away without waiting for the reply.
                        lazyload()
                        fl_myplan.gone()
                    }
        }
    }

    /**
     * 显示停止计划dialog
     */
    private fun showConfirmStopPlanDialog() {
        val stringBuilder = SpannableStringBuilder("暂停后将无法分成跟单用户盈利\n且1个月不可重新开启")
        // Offsets 16 to 19 cover "1个月" in the text above, the one-month lock period, which is
        // shown in the alert color.
        stringBuilder.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.ds_alert)), 16, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        KnowDialog.Builder(mActivity)
                .setTitle("确认暂停计划？")
                .setTipViewVisible(true)
                .setTipIconVisibile(true)
                .setTip(stringBuilder)
                .showConfirmBtn(true)
                .setNegativeButton(object : KnowDialog.OnClickListener {
                    override fun confirm() {
                        // Runs only when the user confirms through the dialog's negative-button
                        // listener.
                        stopPlan()
                    }

                })
                .create()
                .show()
    }

    /**
     * 停止计划
     */
    private fun stopPlan() {
        TradeClient.api.stopMyPlan()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy({ throwable ->
                    if (throwable is ApiException) {
                        when (throwable.code) {
                            1853 -> KnowDialog.Builder(mActivity)
                                    .setTitle("仅未持仓状况可暂停计划")
                                    .create()
                                    .show()
                            1859 -> {
                                // Expects a ':' in the message and takes the text after the first
                                // one, minus its last character. For example, "...:5." gives "5".
                                // A message with no ':' throws here.
                                val tradeCount = throwable.message!!.split(":")[1]
                                val stringBulder = SpannableStringBuilder("目前未平仓单数量：" + tradeCount.substring(0, tradeCount.length - 1))
                                // Colors only the last character of the text, which is the last
                                // character of the count.
                                stringBulder.setSpan(ForegroundColorSpan(resources.getColor(R.color.ds_master)), stringBulder.length - 1, stringBulder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                                KnowDialog.Builder(mActivity)
                                        .setTitle("您通过跟单建仓的持仓单需平仓后\n才可取消跟单")
                                        .setTip(stringBulder)
                                        .setTipViewVisible(true)
                                        .create()
                                        .show()
                            }
                            else -> showLongToast(throwable.msg)
                        }
                    } else
                        showLongToast(throwable.message)
                }) {
                    // The info is reloaded half a second after success, and that reload switches
                    // the button to recover mode.
                    handler.postDelayed({ lazyload() }, 500)
                    showLongToast("暂停计划成功")
                }
    }

    private fun showRecoverPlanDialog() {
        // remainingTime counts days since the pause. Up to 31 days, the dialog shows the days
        // left, for example 10 elapsed gives "剩余天数：21天", and no request is sent.
        if (remainingTime <= 31) {
            val stringBuilder = SpannableStringBuilder("剩余天数：${31 - remainingTime}天")
            // The span starts after the five-character prefix "剩余天数：", so the number and "天" are
            // colored.
            stringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.ds_alert)), 5, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            KnowDialog.Builder(mActivity)
                    .setTitle("您关闭计划后未满1个月\n不可重新开启")
                    .setTip(stringBuilder)
                    .setTipViewVisible(true)
                    .setTipIconVisibile(true)
                    .create()
                    .show()
        } else {
            TradeClient.api.recoverMyPlan()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(
                            onError = { e ->
                                e.printStackTrace()
                                showLongToast(e.message)
                            },
                            onNext = {
                                showLongToast("恢复计划成功")
                                lazyload()
                            }
                    )
        }
    }

    /**
     * Days passed since the pause. pauseTime goes through toMillisecond and is subtracted from the
     * current time, and toDay turns the difference into days.
     */
    private val remainingTime: Int
        get() {
            val currentTime = System.currentTimeMillis()
            val remainingTime = currentTime - pauseTime.toLong().toMillisecond()
            return remainingTime.toDay()
        }

    override fun lazyload() {
        // Errors are only printed, so a failed load leaves the screen as it was.
        TradeClient.api.queryMyplanInfo()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            setData(it.info)
                        }
                )
    }

    private fun setData(info: MyPlanInfo?) {
        // A null info leaves the screen as it was.
        if (info == null) return
        if (info != null && info.status == NOT_START_PLAN) {
            fl_myplan.show()
            val stringBuilder = SpannableStringBuilder("跟单用户盈利的${info.plshareratio}%\n归你所有")
            //分成比例部分使用盈利颜色
            stringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.ds_profit)), 7, stringBuilder.length - 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            //比例数字后的百分号字号设为30dp
            stringBuilder.setSpan(AbsoluteSizeSpan(ConvertUtils.dp2px(30f)), 7 + info.plshareratio.toString().length, stringBuilder.length - 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tv_profit_commission_rate.text = stringBuilder
            return
        }
        fl_myplan.gone()
        // The listener is set again on every load so the popup shows the latest plshareratio.
        iv_help.setOnClickListener {
            showPopwindow(info?.plshareratio)
        }

        myPlanStatus = info?.status
        plshareratio = info?.plshareratio
        // Resets the label on every load, so a plan that was recovered loses the recover label it
        // had earlier.
        btn_stop_plan.text = resources.getString(R.string.stop_myplan)

        // Recover mode needs both a stopped status and a pausetime other than "0". A stopped plan
        // with pausetime "0" keeps STOP_PLAN, so the button does nothing.
        if (!TextUtils.equals(info?.pausetime, "0") && info != null && info.status == STOP_PLAN) {
            myPlanStatus = RECOVER_PLAN
            pauseTime = info!!.pausetime
            btn_stop_plan.text = resources.getString(R.string.recover_myplan)
        }
        Glide.with(this)
                .load(info?.headimg)
                .apply(RequestOptions().placeholder(R.drawable.default_head))
                .into(iv_avater)

        tv_name.text = info?.nickname
        tv_follow_num.text = "${info?.followusers}人跟单"
        tv_accumulated_plan_commission.text = angle2yuan(info?.totalplshare, 2).toPlainString()
        tv_today_plan_commission.text = angle2yuan(info?.todayplshare, 2).toPlainString()
        // Throws if totalplratio is null.
        ct_profit_rate.text = formatData(info?.totalplratio!!)
        totalRate = info.totalplratio!!
        ct_profit.text = angle2yuan(info.totalpl, 2).toPlainString()

        /*计划收益详情*/
        ct_accuracy_rate.text = formatData(info.successratio)
        val deductData = initOneWeekDate(info.datedetails)
        profit_chart.setDeductionData(deductData)

        // Index 0 is the oldest of the seven days, so the detail screen opens on that day until
        // the user touches the chart.
        tradeDate = deductData[0].tradedate.toString()
    }


    private fun showPopwindow(plshareratio: Int?) {
        if (popWindow == null)
            popWindow = MyPlanPopWindow(mActivity)
        // Dismisses before showing again, so a second tap re-anchors the popup instead of stacking
        // another one.
        if (popWindow!!.isShowing)
            popWindow?.dismiss()

        popWindow?.setData(plshareratio)
        // Shifted 148dp to the left of iv_help.
        popWindow?.showAsDropDown(iv_help, ConvertUtils.dp2px(-148f), 0)

    }

    /**
     * 初始化一周数据
     */
    private fun initOneWeekDate(datas: ArrayList<DateDetail>?): ArrayList<DateDetail> {
        // Builds seven midnight timestamps in seconds, oldest first. Each earlier day is inserted
        // at index 0, so the list ends as [today-6d, ..., today], each with plshare "0".
        val newData = arrayListOf<DateDetail>()//手动构造7天的数据
        val oneWeekZeroTime = arrayListOf<Long>()
        val sdf = SimpleDateFormat("yyyyMMdd HH:mm:ss")
        val c = Calendar.getInstance()
        // Milliseconds are not cleared, but dividing by 1000 drops them, so the keys are whole
        // seconds at local midnight.
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        oneWeekZeroTime.add(0, c.timeInMillis / 1000)
        newData.add(0, DateDetail(oneWeekZeroTime[0], "0"))

        for (i in 1..6) {
            //往前一天
            c.add(Calendar.DATE, -1)
            println("第${i}天时间：${sdf.format(c.time)}>>${c.timeInMillis / 1000}")
            oneWeekZeroTime.add(0, c.timeInMillis / 1000)
            newData.add(0, DateDetail(c.timeInMillis / 1000, "0"))
        }
        if (datas == null)
            return newData

        // When the server already sent seven entries, they are returned as they are, without
        // matching them against the computed days.
        if (datas.size == newData.size)
            return datas
        for (i in 0 until datas.size) {
            // Matches by exact tradedate. Entries whose date is not one of the seven midnights are
            // ignored, and days with no entry keep "0".
            if (oneWeekZeroTime.contains(datas[i].tradedate))
                newData[oneWeekZeroTime.indexOf(datas[i].tradedate)].plshare = datas[i].plshare
        }
        return newData
    }

    /**
     * 设置百分比数字样式，百分号字号为16dp
     */
    private fun formatData(data: Double): SpannableStringBuilder {
        // For 12.5 this gives "12.5%", and only the final "%" is set to 16dp.
        val maxDataString = "$data%"
        val stringBuilder = SpannableStringBuilder(maxDataString)
        stringBuilder.setSpan(AbsoluteSizeSpan(ConvertUtils.dp2px(16f)), maxDataString.length - 1, maxDataString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return stringBuilder
    }

    /**
     * Both handlers run on the main thread, because EventBus was registered in initView and this
     * handler uses ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        lazyload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        lazyload()
    }

    companion object {
        const val HAS_START_PLAN = 1//已经开启计划
        /**
         * Also the starting value of myPlanStatus and plshareratio, before any data has loaded.
         */
        const val NOT_START_PLAN = -1 //尚未开启计划
        const val STOP_PLAN = 0
        /**
         * Never sent by the server. setData assigns it locally when a stopped plan has a pause
         * time.
         */
        const val RECOVER_PLAN = 2
        const val PATH = "PangMenZhengDaoBiaoTiTi-1.ttf"
    }
}
