/*
 * Runs a withdrawal screen where the user enters an amount, picks a receiving channel and
 * withdraws from either the commission balance or the account balance, chosen by the activity's
 * "type" extra. initView wires the listeners, loads the channel list to preselect a default and
 * shows the rate text; lazyload then fetches the withdrawal config and the balance. Responses
 * arrive asynchronously and fill shared fields (txbalance, receiveMoneyChannel, is_outmoney_open,
 * outmoney_close_text) that are only read when the user acts. On submit, doSubmit checks the input
 * and the KYC status, verifyAccount collects a code, and submit posts the withdrawal and finishes
 * the activity on success.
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
import ai.rrr.rwp.http.bean.InMoneyConf
import ai.rrr.rwp.http.bean.LeftMoney
import ai.rrr.rwp.http.bean.Shop
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.ListResp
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import rwp.fund.R
import rwp.fund.export.MoneyCenter
import rwp.fund.internal.VerifyAccountDialog
import rwp.im.export.ImMarkerFragment
import rwp.user.R as UserR
import rwp.user.export.getCurrentUser

open class WithdrawFragment : BaseFragment() {

    /**
     * Set from the paymethodsConf response in sendConf. While it is false and use_otc is not 1,
     * the submit button shows a warning dialog before doSubmit.
     */
    var is_outmoney_open = false
    /**
     * Message for that warning dialog. The setter also rewrites tv_desc from config, so it needs a
     * created view (requireView throws otherwise) and a non-null config.
     */
    var outmoney_close_text = ""
        set(value) {
            field = value

            val config = AppConfigHelper.getConfig(context)
            val out_ratio_e2 = config!!.out_ratio_e2
            val tv_desc = requireView().findViewById<TextView>(R.id.tv_desc)
            // out_ratio_e2 is the rate times 100, e.g. 720 / 100.0 gives "(1USDT=¥7.2)".
            tv_desc?.text = "(" + "1USDT" + "=¥" + out_ratio_e2 / 100.0 + ")"
        }
    /**
     * Read once from the activity intent in initView. It also picks the balance endpoint, the
     * withdrawal endpoint and which notice block is visible.
     */
    private var type = 0 // 1: commission balance, otherwise account balance
    /**
     * Defaults to the first pay_type "1" entry from getDepositList and is replaced by the channel
     * picker result. While it is null, doSubmit stops with a toast.
     */
    private var receiveMoneyChannel: DepositeMethod.RetDataBean.PayMethodsBean? = null
    /**
     * Filled only by queryOtcBuyShops; submit takes a snapshot of it.
     */
    private var shop: Shop? = null
    private var defaultPayMethods: DepositeMethod.RetDataBean.PayMethodsBean? = null

    /**
     * Lower bound used in doSubmit. Text that cannot be parsed falls back to this value, so it
     * passes this check and is caught by the later null check.
     */
    private var minMoney = 10.0
    /**
     * Two-decimal balance string, null until the balance query returns. Read by "withdraw all" and
     * by the balance check in doSubmit.
     */
    private var txbalance: String? = null
    /**
     * Set only in the account-balance branch of queryTxBalance.
     */
    private var txminmoney: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_withdraw
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        type = requireActivity().intent.getIntExtra("type", 0)
        // Loads channels as soon as the view exists, before lazyload fetches the balance.
        getDepositList()
        requireView().findViewById<LinearLayout>(R.id.ll_pay_channel).setOnClickListener {
            // The picker result comes back through onActivityResult, matched by
            // REQUEST_CODE_ADD_CHANNEL.
            ARouter.getInstance().build("/fund/receive_money_channel")
                .withBoolean("selectChannel", true)
                .navigation(context, REQUEST_CODE_ADD_CHANNEL)
        }
        requireView().findViewById<EditText>(R.id.et_amount)
            .addTextChangedListener(textChangedListener)
        // Copying the balance into the amount field fires textChangedListener, so the RMB preview
        // updates too. Before the balance arrives the tap does nothing.
        requireView().findViewById<TextView>(R.id.btn_withdraw_all).setOnClickListener {
            val balance = txbalance

            if (balance != null) {
                requireView().findViewById<TextView>(R.id.tv_account_balance).text = balance
                requireView().findViewById<EditText>(R.id.et_amount).setText(balance)
            }

        }
        // When the view is recreated, the child manager may already hold the restored IM fragment,
        // so it is added only if absent.
        if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_im, ImMarkerFragment.newInstance(6))
                .commitAllowingStateLoss()
        }
        requireView().findViewById<SuperButton>(R.id.btn_submit).setOnClickListener {
            var config =
                AppConfigHelper.getConfig(context)
            // The dialog's positive button only closes it. The negative button "继续提现" dismisses it
            // and proceeds to doSubmit anyway.
            if (config!!.use_otc != 1 && !is_outmoney_open) {
                AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(outmoney_close_text)
                    .setCancelable(true)
                    .setPositiveButton(resources.getString(R.string.cancel))
                    .setNegativeButton(
                        "继续提现"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        doSubmit()
                    }
                    .show()
            } else {
                doSubmit()
            }
        }
        addNoticeView()
        val config =
            AppConfigHelper.getConfig(
                context
            )
        val out_ratio_e2 = config!!.out_ratio_e2
        val tv_desc = requireView().findViewById<TextView>(R.id.tv_desc)
        tv_desc?.text = "(" + "1USDT" + "=¥" + out_ratio_e2 / 100.0 + ")"
    }

    /**
     * Open so subclasses can replace the notice. Type 0 shows ll_ffy and hides ll_fy; any other
     * type does the reverse. Each call appends another view to the container.
     */
    open fun addNoticeView() {
        val footView =
            View.inflate(
                context,
                R.layout.view_withdraw_notice,
                null
            )
        val ssb = SpannableStringBuilder("根据收款方式不同，提现到账时间预计为5~10分钟")
        footView.findViewById<TextView>(R.id.tv_withdraw_time).text = ssb
        if (type == 0) {
            footView.findViewById<LinearLayout>(R.id.ll_ffy).visibility = View.VISIBLE
            footView.findViewById<LinearLayout>(R.id.ll_fy).visibility = View.GONE
        } else {
            footView.findViewById<LinearLayout>(R.id.ll_fy).visibility = View.VISIBLE
            footView.findViewById<LinearLayout>(R.id.ll_ffy).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.ll_notice_container).addView(footView)
    }

    /**
     * Data loading waits for the base class's lazy trigger instead of running in initView.
     */
    override fun lazyload() {
        super.lazyload()
        loadData()

    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        // The two requests run independently, so the config and the balance may arrive in either
        // order.
        sendConf()
        queryTxBalance()
    }

    private fun queryTxBalance() {

        // The commission branch stores all four amounts in MoneyCenter and shows back_commition as
        // the withdrawable balance. It has no retry and no error callback.
        if (type == 1) {
            val getLeftMoney = RetrofitManager.model.getLeftMoney().filterApiError()

            getLeftMoney.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = { it: BaseReponse<LeftMoney> ->
                    Log.v("getBalance:", "MoneyCenter:" + it.retData.back_commition)
                    MoneyCenter.init(
                        it.retData.balance.toDouble(),
                        it.retData.freeze.toDouble(),
                        it.retData.grants.toDouble(),
                        it.retData.back_commition.toDouble()
                    )
                    txbalance = MoneyCenter.getBack_commition().toString()
                    requireView().findViewById<TextView>(R.id.tv_account_balance).text = txbalance

                })
        } else {
            // The account branch resubscribes up to 5 times on error, runs on io and delivers on
            // the main thread. Missing keys read as 0.0, and a balance of 12.3 shows as "12.30".
            RetrofitManager.model.queryBalance()
                .filterApiError()
                .retry(5)
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onNext = { it: JSONObject? ->
                    Log.d(
                        "vance",
                        "queryTxBalance: " + it
                    )
                    val balance = it?.optJSONObject("retData")?.optDouble("balance", 0.0)
                    val txminmoney = it?.optJSONObject("retData")?.optDouble("txminmoney", 0.0)
                    txbalance = String.format("%.2f", balance)
                    this.txminmoney = String.format("%.2f", txminmoney)
                    requireView().findViewById<TextView>(R.id.tv_account_balance).text = txbalance
                })
        }

    }

    /**
     * Open hook returning TradeClient's balance query stream for subclasses.
     */
    open fun getQueryTxBalanceObservable(): Observable<JSONObject> {
        return TradeClient.api.queryTxBalance()
    }

    /**
     * Live RMB preview: rmb = out_ratio_e2 × amount, e.g. 10 × 720 = 7200, which toYuan(2) then
     * formats. Empty or non-numeric text shows "--". The watcher is detached in onDestroy.
     */
    private val textChangedListener = object : BaseTextWatcher() {

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val amount = s.toString().toDoubleOrNull()
            if (s != null && amount != null) {
                val config =
                    AppConfigHelper.getConfig(
                        context
                    )
                val out_ratio_e2 = config!!.out_ratio_e2
                val rmb = out_ratio_e2 * amount
                requireView().findViewById<TextView>(R.id.tv_rmb).text = "¥" + rmb.toYuan(2)
            } else {
                requireView().findViewById<TextView>(R.id.tv_rmb).text = "--"
            }
        }
    }


    /**
     * Each error resubscribes while shop is still null. A success takes the first shop in info, or
     * null if the list is empty.
     */
    private fun queryOtcBuyShops() {
        RetrofitManager.model.getBuyList()
            .filterApiError()
            .retryUntil { shop != null }
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onNext = { it: ListResp<Shop> ->
                shop = it.info?.firstOrNull()
            })
    }

    /**
     * Checks run in order and each failure toasts and returns: OTC with pay_type "1", empty field,
     * below minMoney, unparsable or zero, above balance, no channel, then KYC. For example, "5"
     * fails the minimum check, while "abc" passes it through the ?: fallback and fails the null
     * check.
     */
    fun doSubmit() {
        // With OTC on, a pay_type "1" channel is refused; the toast asks for a bank card instead.
        if (AppConfigHelper.getConfig(context)!!.use_otc == 1 && "1" == receiveMoneyChannel?.pay_type) {
            showLongToast("当前仅支持银行卡提现，请修改提现方式")
            return
        }
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_amount).text)) {
            showLongToast(getString(R.string.amount_empty_hint))
            return
        }
        if ((requireView().findViewById<EditText>(R.id.et_amount).text.toString()
                .toDoubleOrNull() ?: minMoney) < minMoney
        ) {
            showLongToast("转出数量必须大于" + minMoney)
            return
        }
        val amount = requireView().findViewById<EditText>(R.id.et_amount).text.toString()
            .toDoubleOrNull()
        if (amount == null || amount == 0.0) {
            showLongToast(getString(R.string.invalid_amount_hint))
            return
        }
        // txbalance is still null until the balance query has returned, so a submit before then
        // counts the balance as zero and shows the balance toast.
        if (amount > (txbalance?.toDouble() ?: 0.0)) {
            showLongToast(getString(R.string.balance_not_enough))
            return
        }
        if (receiveMoneyChannel == null) {
            showLongToast(getString(R.string.receive_money_channel_empty_hint))
            return
        }

        // Kyc status 2 counts as verified. Any other status opens the real-name prompt, with
        // status 0 when no current user is loaded.
        if (User.getCurrentUser()?.user?.kyc_status != 2) {
            showRealNameDialog(User.getCurrentUser()?.user?.kyc_status ?: 0)
        } else {
            verifyAccount(amount)
        }
    }

    /**
     * Asks the server for KYC status with progress shown. Status 2 goes straight to verification;
     * any other status asks queryIsNeedKyc whether this amount needs KYC, and that method hides
     * the progress itself.
     */
    private fun queryKycStatus(amount: Double) {
        showProgress()
        RetrofitManager.model.kycStatus()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                hideProgress()
                showLongToast(
                    if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error)
                )
            }, onNext = {
                Log.d("vance", it.toString())
                val status = it.optInt("status")
                if (status == 2) {
                    hideProgress()
                    verifyAccount(amount)
                } else {
                    queryIsNeedKyc(amount, status)
                }
            })
    }

    /**
     * Sends the amount converted by toAngle as "money". A success response lets the withdrawal
     * continue without KYC; any other response shows the real-name prompt with the earlier status.
     */
    private fun queryIsNeedKyc(amount: Double, status: Int) {
        TradeClient.api.queryOtcOutKyc(JSONObject().apply {
            put("money", amount.toAngle())
        }).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                hideProgress()
                showLongToast(
                    if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error)
                )
            }, onNext = {
                hideProgress()
                if (ProtocolUtil.isSuccessResponse(it)) {
                    verifyAccount(amount)
                } else {
                    showRealNameDialog(status)
                }
            })
    }

    /**
     * submit runs only from completeBlock, with the code entered in the dialog, which lives in the
     * child fragment manager.
     */
    private fun verifyAccount(amount: Double) {
        VerifyAccountDialog().apply {
            completeBlock = { code ->
                submit(amount, code)
            }
        }.show(childFragmentManager)
    }

    private fun showRealNameDialog(status: Int) {
        AlertDialog.Builder(context)
            .setMessage("您提现需完成实名认证")
            .setPositiveButton(R.string.cancel)
            .setNegativeButton(getString(R.string.realname_at_once)) { dialog, _ ->
                dialog.dismiss()
                // Statuses 0 and 3 open the real-name form; every other status opens the result
                // page and passes the status along.
                when (status) {
                    0 -> {
                        ARouter.getInstance().build("/account/realname").navigation()
                    }
                    3 -> {
                        ARouter.getInstance().build("/account/realname").navigation()
                    }
                    else -> {
                        ARouter.getInstance().build("/account/realname_result")
                            .withInt("status", status)
                            .navigation()
                    }
                }
            }
            .show()
    }

    /**
     * Type 1 calls commitionOutmoney, any other type calls outmoney, both with the amount as a
     * string, the channel id, the code and the user's mobile. The Runnable runs immediately on the
     * calling thread.
     */
    private fun submit(amount: Double, code: String) {
        val finalshop = shop

        Runnable {
            showProgress()
            val params = JSONObject()

            params.put("money", yuan2angle(amount).toInt().toString())
            params.put("shopid", finalshop?.id)
            params.put("payid", receiveMoneyChannel?.id)
            params.put("code", code)
            val mobile=User.getCurrentUser()?.user?.mobile
            (if (type==1)
                RetrofitManager.model.commitionOutmoney(amount.toString(),receiveMoneyChannel?.id,code,mobile)
            else
                RetrofitManager.model.outmoney(amount.toString(),receiveMoneyChannel?.id,code,mobile))
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy({
                    Log.d("vance", "outmoney onError: " + it)
                    hideProgress()
                    showLongToast(
                        if (it.isApiExcetion()) it.message else getString(
                            R.string.network_error
                        )
                    )
                }, onNext = {
                    Log.d("vance", "outmoney: " + it)
                    hideProgress()
                    val fromJson =
                        Gson().fromJson<BaseReponse<*>>(it.toString(), BaseReponse::class.java)
                    if (fromJson.retMsg == "提现中") {
                        // Only a retMsg equal to "提现中" counts as accepted. It opens the result
                        // page, returns RESULT_OK to the caller and closes the activity. Any other
                        // message just hides the progress and leaves the screen open.
                        ARouter.getInstance().build("/fund/withdraw_result").navigation()
                        context.setResult(Activity.RESULT_OK)
                        context.finish()
                    }
                })
        }.run()
    }

    /**
     * Open hook returning the OTC withdrawal stream for subclasses.
     */
    open fun getWithdrawObservable(params: JSONObject): Observable<Resp<OtcBuyOrSellOrder>> {
        return TradeClient.api.withdrawWithOtc(params)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the channel picker's OK result with data is handled. A "paytype" extra of another
        // type sets the channel to null through the safe cast.
        if (requestCode == REQUEST_CODE_ADD_CHANNEL && resultCode == Activity.RESULT_OK && data != null) {
            val serializableExtra = data.getSerializableExtra("paytype")
            receiveMoneyChannel = serializableExtra as? DepositeMethod.RetDataBean.PayMethodsBean

            // pay_type "1" shows the Alipay icon and "2" the bank card icon. Any other type
            // replaces the channel but leaves the previous icon and text.
            receiveMoneyChannel?.run {
                if (pay_type == "1") {
                    requireView().findViewById<ImageView>(R.id.iv_plus)
                        .setImageResource(R.drawable.ic_alipay)
                    requireView().findViewById<TextView>(R.id.tv_receive_desc).text =
                        getString(R.string.alipay) + " " + account
                } else if (pay_type == "2") {
                    requireView().findViewById<ImageView>(R.id.iv_plus)
                        .setImageResource(R.drawable.ic_bank_card)
                    requireView().findViewById<TextView>(R.id.tv_receive_desc).text =
                        getString(R.string.bank_card) + " " + account
                }
            }
        }
    }

    override fun onDestroy() {
        // the view is already gone by now, so it may be null
        view?.findViewById<EditText>(R.id.et_amount)?.removeTextChangedListener(
            textChangedListener
        )
        // The watcher is removed before super.onDestroy.
        super.onDestroy()
    }

    /**
     * Shows progress and then takes the first pay_type "1" method as the default channel,
     * replacing any channel already set. If there is none, the field becomes null and the views
     * keep their current content.
     */
    private fun getDepositList() {
        showProgress()
        RetrofitManager.model.depositList()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeBy({
                Log.d("vance", "收款方式列表onError: " + it)
                hideProgress()
                showLongToast(
                    if (it.isApiExcetion()) it.message else getString(UserR.string.network_error)
                )
            }, onNext = {
                hideProgress()
                Log.d("vance", "收款方式列表: " + it)
                val fromJson = Gson().fromJson(it.toString(), DepositeMethod::class.java)

                receiveMoneyChannel =
                    fromJson.retData.payMethods.firstOrNull { it.pay_type == "1" }
                receiveMoneyChannel?.let {
                    requireView().findViewById<ImageView>(R.id.iv_plus)
                        .setImageResource(R.drawable.ic_alipay)
                    requireView().findViewById<TextView>(R.id.tv_receive_desc).text =
                        getString(R.string.alipay) + " " + it.account
                }

            })

    }

    /**
     * Both callbacks hide the progress. Assigning outmoney_close_text also runs its setter, which
     * refreshes the rate text.
     */
    fun sendConf() {
        RetrofitManager.model.paymethodsConf()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                hideProgress()
            }, onNext = { it: BaseReponse<InMoneyConf> ->
                hideProgress()
                is_outmoney_open = it.retData.is_outmoney_open
                outmoney_close_text = it.retData.outmoney_close_text

            })
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the channel picker's result.
         */
        private const val REQUEST_CODE_ADD_CHANNEL = 1

    }
}
