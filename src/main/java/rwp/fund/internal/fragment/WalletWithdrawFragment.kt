/*
 * Runs a screen for withdrawing USDT or BTC: it loads balances, lets the user pick a currency,
 * scan or type an address, enter an amount, see that amount minus the fee, and send the request.
 * initView wires the views and starts the address and BTC-total requests. lazyload reads the
 * intent's type and calls queryTxBalance, whose response calls selectCurrency; that copies the
 * fee, the minimum and the tips for the chosen currency from AppConfigHelper into fee, minMoney
 * and the labels. amountTextWatcher reads currency_id and fee on each edit. doSubmit checks the
 * input against txbalance or btc and minMoney, then shows the real-name dialog or opens
 * VerifyAccountDialog, whose code goes to submit.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.getBalanceValue
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.ProtocolUtil
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toAngle
import ai.rrr.rwp.socket.util.toBigDecimal
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_wallet_withdraw.*
import org.json.JSONObject
import rwp.fund.R
import rwp.fund.export.MoneyCenter
import rwp.fund.internal.DataManager
import rwp.fund.internal.VerifyAccountDialog
import rwp.fund.internal.widget.ForBBJPopDialog
import rwp.fund.internal.widget.LengthFilter
import rwp.im.export.ImMarkerFragment
import rwp.user.export.currentUser

class WalletWithdrawFragment : BaseFragment() {
    companion object {
        const val SERVICE_AMOUNT = 3.0
    }

    /**
     * Set only from the "total" field of the redtotal response in initView; it stays 0.0 until
     * then. It is shown scaled through angle2yuan(btc * 100, 8).
     */
    private var btc:Double = 0.0
    /**
     * Per-currency fee, set by selectCurrency from the config and subtracted from the typed amount
     * to give the actual amount.
     */
    private var fee:Double = 0.0

    private var pop: ForBBJPopDialog? = null
    //  获取提币余额
    private var txbalance: Double? = null
    private var txminmoney: String? = null
    /**
     * Read from the host activity's intent in lazyload. It picks which balance request
     * queryTxBalance makes.
     */
    private var type = 0
    private var currency_id = "USDT"
    /**
     * 50.0 only until selectCurrency replaces it with the chosen currency's min_outcurrency value.
     */
    private var minMoney: Double = 50.0
    /**
     * 1 by default, 2 when btn_erc20 is checked. It is sent to addr and newoutmoney and sets the
     * address length limit (34 for 1, 42 for 2).
     */
    private var btnType:Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_wallet_withdraw

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()

        // Adds the chat marker fragment only when the container is empty, so a child fragment
        // restored by the fragment manager is not added a second time.
        if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.fl_im, ImMarkerFragment.newInstance(7))
                    .commitAllowingStateLoss()
        }
        // The scanned text comes back through onActivityResult below, which writes it into
        // et_address.
        ib_qrcode.setOnClickListener {
            val integrator = IntentIntegrator(context)
                .apply {
                    setOrientationLocked(false)
                }
            integrator.initiateScan()
        }

        // replaced by the listener set further below
        btn_withdraw_all.setOnClickListener {
            if (currency_id == "USDT") {
                txbalance?.let {
                    tv_account_balance.setText(angle2yuan(it, 2).toPlainString())
                    et_amount.setText(angle2yuan(it, 2).toPlainString())
                }
            } else {
                btc.let {
                    tv_account_balance.setText("${angle2yuan(it * 100, 8).toPlainString()}")
                    et_amount.setText("${angle2yuan(100 * it, 8).toPlainString()}")
                }
            }
        }

        et_amount.addTextChangedListener(amountTextWatcher)
        rl_select_cc.setOnClickListener {
            // A new dialog is built on each tap. The first listener only closes it, the second
            // switches to BTC and the third to USDT, and currency_id is passed in as the current
            // choice.
            pop = ForBBJPopDialog()
            pop!!.setDialog(context,
                View.OnClickListener {
                    pop!!.dismiss()
                },
                View.OnClickListener {
                    pop!!.dismiss()
                    selectCurrency("BTC")
                },
                View.OnClickListener {
                    pop!!.dismiss()
                    selectCurrency("USDT")
                },currency_id)//点击事件
        }

        btn_submit.setOnClickListener {
            doSubmit()
        }


        // This listener is the one in effect. In USDT mode it shows txbalance as is, and skips the
        // update until txbalance has loaded.
        btn_withdraw_all.setOnClickListener {
            if (currency_id == "USDT") {
                txbalance?.let {
                    tv_account_balance.setText(it.toString())
                    et_amount.setText(it.toString())
                }
            } else {
                tv_account_balance.setText(angle2yuan(btc *100 ,8).toPlainString())
                et_amount.setText(angle2yuan(btc *100 ,8).toPlainString())
            }
        }

        // Switching the segment refetches addr for the new btnType; this response is only logged.
        // The length filter replaces any earlier filters on et_address.
        sg.setOnCheckedChangeListener { _, checkedId ->
            btnType = if (checkedId == R.id.btn_erc20) 2 else {
                1
            }
            if (btnType == 1) {
                et_address.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(34)))
            } else {
                et_address.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(42)))
            }
            RetrofitManager.model.addr(btnType).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy({
                    Log.e("inOutConfigAddr", it.message ?: it.toString())
                }, onNext = {
                    Log.d("inOutConfigAddr", it.toString())
                })
        }
        //获取地址
        RetrofitManager.model.addr(btnType).filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                Log.e("inOutConfigAddr", it.message ?: it.toString())
            }, onNext = {
                Log.d("inOutConfigAddr", it.toString())
                if (it.has("retData")) {
                    // retData is a JSON string that is parsed a second time. The branch taken when
                    // "addr" is present does nothing further.
                    val json = JSONObject(it.optString("retData"))
                    if (json.has("addr")) {
                        //有数据
                    }
                }
            })

        //获取BTC余额
        RetrofitManager.model.redtotal().filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                Log.e("inOutConfigAddr", it.message ?: it.toString())
            }, onNext = {
                if (it.has("retData")) {
                    val json = JSONObject(it.optString("retData"))
                    if (json.has("total")) {
                        val btcTotal = json.optString("total")
                        btc = btcTotal.toDouble()
                    }
                }
            })

    }
    /**
     * USDT mode uses the filter built with 2 and BTC mode the one built with 8, matching the 0.00
     * and 0.00000000 formats of the actual amount.
     */
    private val length2Filter = LengthFilter(2)
    private val length8Filter = LengthFilter(8)

    /**
     * Every call resets the amount field. Any exception, such as a missing config entry hitting a
     * !! or a failed cast, is caught by the empty handler at the end, so the steps after the
     * failing line are skipped and the labels keep their earlier values.
     */
    fun selectCurrency(c: String){
        try {
            currency_id = c
            tv_cc.setText(currency_id)
            tv_ccs.setText(currency_id)
            tv_tab.setText(currency_id)

            if (currency_id == "USDT") {
                val inputf:Array<InputFilter> = arrayOf(length2Filter)
                et_amount.setFilters(inputf)
                tv_account_balance.setText(txbalance.toString())
                // The config values are strings, e.g. an outcurrency_fee of "3" gives fee 3.0.
                fee = (AppConfigHelper.inOutMoneyConfig!!.outmoney.usdt.get("outcurrency_fee")!! as String).toDouble()
                minMoney = (AppConfigHelper.inOutMoneyConfig!!.outmoney.usdt.get("min_outcurrency")!! as String).toDouble()
                tv_tips.text = AppConfigHelper.inOutMoneyConfig!!.outmoney.usdt.get("outcurrency_tips") as CharSequence?

                tv_service_charge.text = "${AppConfigHelper.inOutMoneyConfig!!.outmoney.usdt.get("outcurrency_fee") as String?} $currency_id"

                // USDT shows the minimum as an integer (50.0 gives 50), while the BTC hint below
                // shows the full double.
                et_amount.setHint("最小提币数量${minMoney.toInt()}")

            } else {
                val inputf:Array<InputFilter> = arrayOf(length8Filter)
                et_amount.setFilters(inputf)
                tv_account_balance.setText(angle2yuan(btc *100 ,8).toPlainString())
                fee = (AppConfigHelper.inOutMoneyConfig!!.outmoney.btc.get("outcurrency_fee")!! as String).toDouble()
                minMoney = (AppConfigHelper.inOutMoneyConfig!!.outmoney.btc.get("min_outcurrency")!! as String).toDouble()
                tv_service_charge.text = "${(AppConfigHelper.inOutMoneyConfig!!.outmoney.btc.get("outcurrency_fee") as String?)} $currency_id"

                tv_tips.text = AppConfigHelper.inOutMoneyConfig!!.outmoney.btc.get("outcurrency_tips") as CharSequence?
                et_amount.setHint("最小提币数量${minMoney}")
            }

            //更新
            et_amount.setText("")
            // The field was just cleared, so this branch always shows "--". setText("") also fires
            // amountTextWatcher, which writes the same text.
            if(et_amount.text.toString().toDoubleOrNull() == null) {
                tv_actual_amount.text = "--"
            } else if(et_amount.text.toBigDecimal().toDouble() <= 0.0) {
                tv_actual_amount.text = "0.00 $currency_id"
            } else {
                if (currency_id == "USDT")
                    tv_actual_amount.text =
                        "${(et_amount.text.toBigDecimal().toDouble() - fee).toBigDecimalFormatString("0.00")} $currency_id"
                else
                    tv_actual_amount.text =
                        "${(et_amount.text.toBigDecimal().toDouble() - fee).toBigDecimalFormatString("0.00000000")} $currency_id"
            }


        }catch ( e : Exception){

        }

    }

    /**
     * activity!! throws if the fragment has no host activity at this point.
     */
    override fun lazyload() {
        super.lazyload()
        type = activity!!.intent.getIntExtra("type", 0)
        queryTxBalance()
    }

    private fun queryTxBalance() {
        if (type == 1) {
            // type 1 takes its balance from MoneyCenter after init, using the back_commition
            // value. Every other type uses queryBalance below.
            RetrofitManager.model.getLeftMoney().filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    Log.v("getBalance:", "MoneyCenter:" + it.retData.back_commition)
                    MoneyCenter.init(it.retData.balance, it.retData.freeze, it.retData.grants, it.retData.back_commition)
                    txbalance = MoneyCenter.getBack_commition()
                    if (activity!!.intent.getIntExtra("index", 0) == 0) {
                        // An "index" extra of 0, or no extra, opens in USDT mode; any other value
                        // opens in BTC mode.
                        selectCurrency("USDT")
                    } else {
                        selectCurrency("BTC")
                    }
                })

        } else {
            // retry(5) resubscribes up to five times after an error before it gives up. Results
            // are observed on the main thread, so selectCurrency updates the views there.
            RetrofitManager.model.queryBalance().filterApiError()
                    .retry(5)
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onNext = {
                        Log.d("tang", "queryTxBalance: $it")
                        txbalance = it?.optJSONObject("retData")?.optDouble("balance", 0.0)
                        txminmoney = String.format("%.2f", it?.optJSONObject("retData")?.optDouble("txminmoney", 0.0))
                        if (activity!!.intent.getIntExtra("index", 0) == 0) {
                            selectCurrency("USDT")
                        } else {
                            selectCurrency("BTC")
                        }
                    })
        }
    }


    private val amountTextWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(text: CharSequence, p1: Int, p2: Int, p3: Int) {
            // Examples: "abc" shows "--", "0" shows "0.00 USDT", "100" with fee 3.0 in USDT shows
            // "97.00 USDT", and "0.5" with fee 0.0005 in BTC shows "0.49950000 BTC".
            if(text.toString().toDoubleOrNull() == null) {
                tv_actual_amount.text = "--"
            } else if(text.toBigDecimal().toDouble() <= 0) {
                tv_actual_amount.text = "0.00 $currency_id"
            } else {
                if (currency_id == "USDT")
                    tv_actual_amount.text =
                        "${(text.toBigDecimal().toDouble() - fee).toBigDecimalFormatString("0.00")} $currency_id"
                else
                    tv_actual_amount.text =
                        "${(text.toBigDecimal().toDouble() - fee).toBigDecimalFormatString("0.00000000")} $currency_id"
            }
        }

    }


    /**
     * The checks run in order and stop at the first failure: address, empty amount, parse,
     * balance, minimum, and then KYC status. With balance 100, minMoney 50 and amount 40, the
     * balance check passes and the minimum check shows its toast.
     */
    private fun doSubmit() {

        if (TextUtils.isEmpty(et_address.text)) {
            showLongToast(getString(R.string.withdraw_address_not_empty))
            return
        }
        if (TextUtils.isEmpty(et_amount.text)) {
            showLongToast(getString(R.string.coin_not_empty))
            return
        }
        val amount = et_amount.text.toString().toDoubleOrNull()
        if (amount == null) {
            showLongToast(getString(R.string.coin_invalid_amount))
            return
        }
        // In BTC mode the balance comes from btc, which stays 0.0 until redtotal answers, so the
        // check below refuses any amount until then.
        var balance = txbalance ?: 0.0
        if (currency_id == "BTC"){
            balance = btc
        }

        // The amount is always checked against the balance, which counts as 0.0 when the
        // withdrawable balance or the BTC total has not loaded.
        if (balance < amount) {
            showLongToast(getString(R.string.balance_not_enough))
            return
        }

        // minMoney holds the value set for the current currency by the last selectCurrency call.
        if (amount < minMoney) {
            showLongToast("最少提取${minMoney}$currency_id")
            return
        }
        // Any kyc_status other than 2 shows the real-name dialog. With no current user loaded,
        // status 0 is passed.
        if (User.currentUser?.user?.kyc_status != 2) {
            showRealNameDialog(User.currentUser?.user?.kyc_status ?: 0)
        } else {
            verifyAccount()
        }
    }

    /**
     * Hides the progress only on error or when KYC is needed. Status 2 goes straight to
     * queryAddrValid; any other status asks queryIsNeedKyc whether this amount needs KYC.
     */
    private fun querykycStatus(amount: Double) {
        showProgress()
        RetrofitManager.model.kycStatus().filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                hideProgress()
                showLongToast(if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error))
            }, onNext = {
                val status = it.optInt("status")
                if (status == 2) {
                    queryAddrValid()
                } else {
                    queryIsNeedKyc(amount, status)
                }
            })
    }

    private fun queryIsNeedKyc(amount: Double, status: Int) {
        val params = JSONObject()
        // The amount is converted with toAngle before it is sent as "money".
        params.put("money", amount.toAngle())
        TradeClient.api.queryOutKyc(params).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy({
            hideProgress()
            showLongToast(if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error))
        }, onNext = {
            if(ProtocolUtil.isSuccessResponse(it)) queryAddrValid() else {
                hideProgress()
                showRealNameDialog(status)
            }
        })

    }

    private fun verifyAccount() {
        VerifyAccountDialog().apply {
            // The dialog hands its entered code to submit, which sends the withdrawal.
            completeBlock = {
                submit(it)
            }
        }.show(childFragmentManager)
    }

    private fun showRealNameDialog(status: Int) {
        // The positive button only carries the cancel label. The negative button opens the result
        // page with the status when the status is nonzero, and the realname page when it is 0.
        AlertDialog.Builder(context)
                .setMessage("您提现需完成实名认证")
                .setPositiveButton(R.string.cancel)
                .setNegativeButton(getString(R.string.realname_at_once), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    if (status != 0) {
                        ARouter.getInstance().build("/account/realname_result").withInt("status", status).navigation()
                    } else {
                        ARouter.getInstance().build("/account/realname").navigation()
                    }
                })
                .show()
    }

    /**
     * Continues the KYC chain by opening the same verification dialog that doSubmit uses.
     */
    private fun queryAddrValid() {
        verifyAccount()
    }

    private fun submit(code: String){
        // The Runnable is built and run at once on the calling thread, so its body runs inline.
        // The request itself is subscribed on the io scheduler and observed on the main thread.
        Runnable {
            showProgress()
            val user = User.currentUser
            // The amount is sent exactly as typed, not parsed. The mobile is null when no current
            // user is loaded.
            RetrofitManager.model.newoutmoney(et_amount.text.toString(),code,et_address.text.toString(),currency_id, user?.user?.mobile, btnType).filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy({
                        Log.d("tang", "outmoney onError: $it")
                        hideProgress()
                        showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                    }, onNext = {
                        Log.d("outmoney", "outmoney: $it")
                        hideProgress()
                        val b = Gson().fromJson(it.toString(), BaseReponse::class.java)
                        if(b.retMsg == "提现中") {
                            ARouter.getInstance().build("/fund/withdraw_result").withInt("type", 1).navigation()
                            // Sets RESULT_OK and finishes the host through context, so the caller
                            // sees that the withdrawal was sent.
                            context.setResult(Activity.RESULT_OK)
                            context.finish()
                        }
                    })

        }.run()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for request codes that are not scans; a scan that was
        // cancelled gives null contents, and et_address is left as it was.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val contenxt = result.contents
            if (contenxt != null) {
                et_address.setText(contenxt)
            }
        }

    }

    override fun onDestroy() {
        // The safe call skips removal when the view is already gone.
        et_amount?.removeTextChangedListener(amountTextWatcher)
        super.onDestroy()
    }
}
