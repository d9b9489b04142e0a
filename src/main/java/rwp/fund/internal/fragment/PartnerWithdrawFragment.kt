/*
 * Runs a withdrawal screen: it loads the user's receiving methods, the withdrawable balance and
 * the withdrawal-open flag, shows the typed amount converted at the configured rate, and on submit
 * checks amount, balance, channel and real-name status before asking for a verification code and
 * sending the withdrawal. The intent extra "type" picks the branch: 1 uses the commission balance
 * from MoneyCenter, a minimum of 50 and the commission endpoint, while any other value uses
 * queryBalance, a minimum of 10 and the ordinary endpoint. Network results land in shared fields
 * that the submit path reads later, so submitting before they arrive sees their defaults.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.widget.BaseTextWatcher
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.DepositeMethod
import ai.rrr.rwp.http.bean.Shop
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.OtcBuyOrSellOrder
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.ProtocolUtil
import ai.rrr.rwp.socket.util.toAngle
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.socket.util.yuan2angle

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_withdraw_partner.*

import org.json.JSONObject

import rwp.fund.R
import rwp.fund.export.MoneyCenter
import rwp.fund.internal.VerifyAccountDialog
import rwp.im.export.ImMarkerFragment
import rwp.user.export.currentUser

open class PartnerWithdrawFragment : BaseFragment() {
    /**
     * Filled only by queryOtcBuyShops; submit puts shop?.id into its params object, so it can be
     * null there.
     */
    private var shop: Shop? = null
    /**
     * Withdrawable balance as text with two decimals (type 0) or as MoneyCenter's commission value
     * (type 1); null until the first balance response arrives.
     */
    private var txbalance: String? = null
    private var txminmoney: String? = null
    /**
     * Set by sendConf from the server config and shown as the message of the "withdrawal closed"
     * dialog; it stays empty until that response arrives.
     */
    var outmoney_close_text: String = ""
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            // The setter ignores the new text for display and only refreshes the rate label, e.g.
            // out_ratio_e2 = 700 shows "(1USDT=¥7.0)"; tv_desc is read with ?. because the view
            // may not exist when the response arrives.
            var radio = AppConfigHelper.getConfig(context)!!.out_ratio_e2
            tv_desc?.text = "(1USDT=¥${radio.toDouble() / 100})"
        }
    /**
     * Defaults to false, so before sendConf answers the submit button shows the closed-notice
     * dialog whenever use_otc is not 1.
     */
    var is_outmoney_open: Boolean = false
    private var minMoney = 10.0
    /**
     * The channel the money is paid to: defaulted by getDepositList to the first method with
     * pay_type "1", replaced by onActivityResult after the user picks one, and required non-null
     * by doSubmit.
     */
    internal var receiveMoneyChannel: DepositeMethod.RetDataBean.PayMethodsBean? = null
    private var defaultPayMethods: DepositeMethod.RetDataBean.PayMethodsBean? = null
    /**
     * 1 selects the commission flow; read from the activity intent in both initView and loadData.
     */
    internal var type = 0

    override fun getLayoutId() = R.layout.fragment_withdraw_partner

    companion object {
        private const val REQUEST_CODE_ADD_CHANNEL = 1
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        // Read here so addNoticeView below already sees the right type; loadData reads it again
        // before choosing the minimum.
        type = activity!!.intent.getIntExtra("type", 0)
        //收款方式列表
        getDepositList()
        //添加收款方式
        ll_pay_channel.setOnClickListener {
            // Opens the channel picker in selection mode; its answer comes back through
            // onActivityResult with REQUEST_CODE_ADD_CHANNEL.
            ARouter.getInstance()
                .build("/fund/receive_money_channel")
                .withBoolean("selectChannel", true)
                .navigation(context, REQUEST_CODE_ADD_CHANNEL)
        }
        //转出金额
        et_amount.addTextChangedListener(textChangedListener)
        //全部提现
        btn_withdraw_all.setOnClickListener {
            // Nothing happens until a balance response has set txbalance; setting et_amount fires
            // textChangedListener, which refreshes the converted amount.
            if (txbalance != null) {
                tv_account_balance.text = txbalance
                et_amount.setText(txbalance)
            }
        }

        // Skips adding when the child manager already holds a fragment in fl_im, such as one it
        // restored itself, so the container never gets a second ImMarkerFragment.
        if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_im, ImMarkerFragment.newInstance(6))
                .commitAllowingStateLoss()
        }
        btn_submit.setOnClickListener {
            // When use_otc is not 1 and withdrawals are closed, the user is warned with
            // outmoney_close_text but may still continue, which runs the same doSubmit as the
            // normal path.
            if (AppConfigHelper.getConfig(context)!!.use_otc != 1 && !is_outmoney_open) {
                AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(outmoney_close_text)
                    .setCancelable(true)
                    .setPositiveButton(resources.getString(R.string.cancel))
                    .setNegativeButton("继续提现") { dialog, which ->
                        dialog.dismiss()
                        doSubmit()
                    }
                    .show()
                return@setOnClickListener
            }
            doSubmit()
        }
        addNoticeView()
        // Same rate label as the outmoney_close_text setter, shown once at start so it is visible
        // before sendConf responds.
        var radio = AppConfigHelper.getConfig(context)!!.out_ratio_e2
        tv_desc?.text = "(1USDT=¥${radio.toDouble() / 100})"
    }

    /**
     * Open so subclasses can supply a different notice; type 0 shows ll_ffy and hides ll_fy, any
     * other type does the reverse.
     */
    open fun addNoticeView() {
        val footView = View.inflate(context, R.layout.view_withdraw_notice, null)
        val ssb = SpannableStringBuilder("根据收款方式不同，提现到账时间预计为5~10分钟")
        footView.findViewById<TextView>(R.id.tv_withdraw_time).text = ssb
        if (type == 0) {
            footView.findViewById<LinearLayout>(R.id.ll_ffy).visibility = View.VISIBLE
            footView.findViewById<LinearLayout>(R.id.ll_fy).visibility = View.GONE

        } else {
            footView.findViewById<LinearLayout>(R.id.ll_fy).visibility = View.VISIBLE
            footView.findViewById<LinearLayout>(R.id.ll_ffy).visibility = View.GONE
        }
        ll_notice_container.addView(footView)
    }

    /**
     * Data loading happens on the lazy-load callback, after initView has wired the views that the
     * responses write into.
     */
    override fun lazyload() {
        super.lazyload()
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        type = activity!!.intent.getIntExtra("type", 0)
        // Sets the lower bound doSubmit enforces: 50 for the commission flow, 10 otherwise.
        minMoney = if (type == 1) 50.0 else 10.0
        sendConf()
        queryTxBalance()
    }

    private fun queryTxBalance() {
        // Commission flow: the full balance set goes into MoneyCenter, and only its commission
        // value becomes txbalance; there is no retry and no error handler on this branch.
        if (type == 1) {
            RetrofitManager.model.getLeftMoney().filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy {
                    Log.v("getBalance:", "MoneyCenter:" + it.retData.back_commition)
                    MoneyCenter.init(
                        it.retData.balance.toDouble(),
                        it.retData.freeze.toDouble(),
                        it.retData.grants.toDouble(),
                        it.retData.back_commition.toDouble()
                    )
                    txbalance = MoneyCenter.getBack_commition().toString()
                    tv_account_balance.text = txbalance
                }
            return
        }
        // Other flows retry up to five times on error, with the request on the io scheduler and
        // the result delivered on the main thread.
        RetrofitManager.model.queryBalance()
            .filterApiError()
            .retry(5)
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeBy {
                Log.d("tang", "queryTxBalance: $it")
                var balance: Double? = it.optJSONObject("retData")?.optDouble("balance", 0.00)
                var txminmoney: Double? = it.optJSONObject("retData")?.optDouble("txminmoney", 0.00)

                txbalance = String.format("%.2f", balance)
                this.txminmoney = String.format("%.2f", txminmoney)
                tv_account_balance.text = txbalance
            }
    }


    /**
     * Open hook returning the socket balance query; subclasses may override it to change the
     * source.
     */
    open fun getQueryTxBalanceObservable(): Observable<JSONObject> {
        return TradeClient.api.queryTxBalance()
    }

    /**
     * retryUntil only acts on errors: it resubscribes after each failure until shop is non-null,
     * and shop is only set by a successful onNext taking the first entry of info.
     */
    private fun queryOtcBuyShops() {
        RetrofitManager.model.getBuyList()
            .filterApiError()
            .retryUntil { shop != null }
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onNext = {
                    shop = it.info?.firstOrNull()
                }
            )
    }

    /**
     * Clears to "--" when the text is empty or not a number; otherwise the amount is multiplied by
     * out_ratio_e2 as is (2 with 700 gives 1400.0) and formatted by toYuan(2).
     */
    private val textChangedListener = object : BaseTextWatcher() {
        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val amount = s?.toString()?.toDoubleOrNull()
            if (s == null || amount == null) {
                tv_rmb.text = "--"
                return
            }
            var radio = AppConfigHelper.getConfig(context)!!.out_ratio_e2
            val rmb = amount * radio!!.toDouble()
            tv_rmb.text = "¥" + rmb.toYuan(2)
        }
    }

    internal fun doSubmit() {
        // With use_otc 1 a pay_type "1" channel is refused; since getDepositList defaults to such
        // a channel, the user must pick another one first.
        if (AppConfigHelper.getConfig(context)!!.use_otc == 1) {
            if ("1" == receiveMoneyChannel?.pay_type) {
                showLongToast("当前仅支持银行卡提现，请修改提现方式")
                return
            }
        }
        // Only starts a refresh; on the type-0 path the request runs on the io scheduler, so the
        // balance check below uses whatever txbalance held before this call.
        queryTxBalance()
        if (TextUtils.isEmpty(et_amount.text)) {
            showLongToast(getString(R.string.amount_empty_hint))
            return
        }
        // Amounts below the minimum are refused, e.g. 9.5 with minMoney 10; non-numeric text
        // passes here and is caught by the null check below.
        if (et_amount.text.toString().toDoubleOrNull()?.let { it < minMoney } == true) {
            showLongToast("转出数量必须大于${minMoney}")
            return
        }


        //判断输入金额
        val amount = et_amount.text.toString().toDoubleOrNull()

        when {
            amount == null || amount == 0.0 -> {
                showLongToast(getString(R.string.invalid_amount_hint))
            }
            // txbalance is only set when a balance response arrives, so submitting before any
            // response has come back is treated as a zero balance here.
            amount > (txbalance?.toDoubleOrNull() ?: 0.0) -> {
                showLongToast(getString(R.string.balance_not_enough))
            }
            receiveMoneyChannel == null -> {
                showLongToast(getString(R.string.receive_money_channel_empty_hint))
            }
            else -> {
                val kycStatus = User.currentUser?.user?.kyc_status
                // Only kyc_status 2 goes on to account verification. Any other status opens the
                // real-name prompt, with status 0 when no current user is loaded.
                if (kycStatus == 2) {
                    verifyAccount(amount)
                } else {
                    val kycStatus = User.currentUser?.user?.kyc_status
                    showRealNameDialog(kycStatus ?: 0)
                }
            }
        }
    }

    /**
     * Asks the server for KYC status: status 2 goes straight to code verification, anything else
     * is passed to queryIsNeedKyc with the amount.
     */
    private fun queryKycStatus(amount: Double) {
        showProgress()
        RetrofitManager.model.kycStatus()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onError = {
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error))
                },
                onNext = {
                    Log.d("tang", it.toString())
                    //获取实名认证状态
                    val status: Int = it.optInt("status")
                    if (status == 2) {
                        hideProgress()
                        verifyAccount(amount)
                    } else {
                        queryIsNeedKyc(amount, status)
                    }
                }
            )
    }

    /**
     * Sends the amount through toAngle as "money"; a success response means this amount may be
     * withdrawn without KYC and goes to verification, otherwise the real-name dialog opens with
     * the given status.
     */
    private fun queryIsNeedKyc(amount: Double, status: Int) {
        val params = JSONObject()
        params.put("money", amount.toAngle())
        val observable = TradeClient.api.queryOtcOutKyc(params)
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        observable.subscribeBy(
            onError = {
                hideProgress()
                showLongToast(if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error))

            },
            onNext = {
                hideProgress()
                if (ProtocolUtil.isSuccessResponse(it)) {
                    verifyAccount(amount)
                } else {
                    showRealNameDialog(status)
                }

            }
        )
    }

    /**
     * The amount travels through completeBlock, so submit runs only after the dialog returns a
     * code.
     */
    private fun verifyAccount(amount: Double) {
        val dialog = VerifyAccountDialog()
        dialog.completeBlock = {
            submit(amount, it)
        }
        dialog.show(childFragmentManager)
    }

    private fun showRealNameDialog(kycStatus: Int) {
        AlertDialog.Builder(context)
            .setMessage("您提现需完成实名认证")
            .setPositiveButton(R.string.cancel)
            .setNegativeButton(getString(R.string.realname_at_once)) { dialog, _ ->
                dialog.dismiss()
                // Statuses 0 and 3 open the real-name form; any other status opens the result page
                // and passes the status along.
                when (kycStatus) {
                    0 -> ARouter.getInstance().build("/account/realname").navigation()
                    3 -> ARouter.getInstance().build("/account/realname").navigation()
                    else -> {
                        ARouter.getInstance()
                            .build("/account/realname_result")
                            .withInt("status", kycStatus)
                            .navigation()
                    }
                }
            }
            .show()
    }

    private fun submit(amount: Double, code: String) {
        // The Runnable is run at once with run(), so this body executes on the calling thread.
        Runnable {
            showProgress()
            val params = JSONObject()
            // money is converted by yuan2angle and truncated with toInt before being stored as
            // text in params.
            params.put("money", yuan2angle(amount).toInt().toString())
            params.put("shopid", shop?.id)
            params.put("payid", receiveMoneyChannel?.id)
            params.put("code", code)
            val user = User.currentUser
            // The request itself takes the amount as the plain Double string, the channel id, the
            // code and the current user's mobile, chosen by type.
            val observable =
                if (type == 1) RetrofitManager.model.commitionOutmoney(
                    amount.toString(),
                    receiveMoneyChannel?.id,
                    code,
                    user?.user?.mobile
                ) else RetrofitManager.model.outmoney(
                    amount.toString(),
                    receiveMoneyChannel?.id,
                    code,
                    user?.user?.mobile
                )
            observable.filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.d("tang", "outmoney onError: " + it)
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                }, onNext = {
                    Log.d("tang", "outmoney: " + it)
                    hideProgress()
                    var bean = Gson().fromJson(it.toString(), BaseReponse::class.java)
                    if (bean.retMsg == "提现中") {
                        // Only a retMsg equal to this fixed text leads to the result page,
                        // RESULT_OK and closing the screen; any other reply just hides the
                        // progress.
                        ARouter.getInstance()
                            .build("/fund/withdraw_result")
                            .navigation()
                        context.setResult(Activity.RESULT_OK)
                        context.finish()
                    }
                })
        }.run()
    }

    /**
     * Open hook returning the socket OTC withdrawal call for the given params; subclasses may
     * override it.
     */
    open fun getWithdrawObservable(params: JSONObject): Observable<Resp<OtcBuyOrSellOrder>> {
        return TradeClient.api.withdrawWithOtc(params)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results and other request codes, so an abandoned picker keeps the
        // current channel.
        if (requestCode == REQUEST_CODE_ADD_CHANNEL && resultCode == Activity.RESULT_OK && data != null) {
            //收款方式
            receiveMoneyChannel = data.getSerializableExtra("paytype") as? DepositeMethod.RetDataBean.PayMethodsBean
            // pay_type "1" and "2" get their own icon and label; for any other value the channel
            // is still stored but the row keeps its previous look.
            receiveMoneyChannel?.apply {
                if (pay_type == "1") {
                    iv_plus.setImageResource(R.drawable.ic_alipay)
                    tv_receive_desc.text = getString(R.string.alipay) + " " + account
                } else if (pay_type == "2") {
                    iv_plus.setImageResource(R.drawable.ic_bank_card)
                    tv_receive_desc.text = getString(R.string.bank_card) + " " + account
                }
            }
        }
    }

    override fun onDestroy() {
        // Removed before super so the listener no longer holds this fragment; et_amount is read
        // with ?. because the view may be gone by then.
        et_amount?.removeTextChangedListener(textChangedListener)
        super.onDestroy()
    }

    /**
     * Shows progress until the list answers; on success the first pay_type "1" method becomes the
     * default channel, and if none exists receiveMoneyChannel becomes null.
     */
    private fun getDepositList() {
        showProgress()
        RetrofitManager.model.depositList()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Log.d("tang", "收款方式列表onError: " + it)
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                },
                onNext = {
                    hideProgress()
                    Log.d("tang", "收款方式列表: " + it)
                    var bean = Gson().fromJson(it.toString(), DepositeMethod::class.java)

                    var paymethod = bean.retData.payMethods
                    receiveMoneyChannel = paymethod.firstOrNull { p -> p.pay_type == "1" }
                    //默认收款方式
                    receiveMoneyChannel?.apply {
                        iv_plus.setImageResource(R.drawable.ic_alipay)
                        tv_receive_desc.text = getString(R.string.alipay) + " " + account
                    }
                }
            )
    }

    /**
     * Both callbacks call hideProgress, which can also end the spinner getDepositList started,
     * whichever response comes back first.
     */
    fun sendConf() {
        RetrofitManager.model.paymethodsConf()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
                hideProgress()
            }, onNext = {
                hideProgress()
                is_outmoney_open = it.retData.is_outmoney_open
                outmoney_close_text = it.retData.outmoney_close_text
            })
    }
}
