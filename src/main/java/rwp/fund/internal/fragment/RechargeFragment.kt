/*
 * Recharge screen where the user enters a USDT amount, with an optional real-name field and an
 * embedded child chat fragment. Loading starts in initView and lazyload through sendConf. Its
 * response fills the amount limits, the open flag, the real-name state and the preset amounts. A
 * submit reaches checkExist, which validates the input and fetches the order list. It then either
 * shows the pending-order dialog or continues through checkAuth to doSubmitNew. Depending on
 * useOtc from the app config, doSubmitNew opens a web page carrying the amount or creates an order
 * and routes to the wait-pay screen. A text watcher keeps the yuan estimate in tv_cnm in step with
 * et_money.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.LoadingDialog
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.RechargeList
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toBigDecimal
import ai.rrr.rwp.socket.util.toFormatString
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_recharge.*
import rwp.fund.R
import rwp.im.export.ImMarkerFragment
import rwp.user.export.getCurrentUser

class RechargeFragment : BaseFragment() {

    /**
     * Compared as a string with a pending order's retData.use_otc in showOldOrderDialog to choose
     * the web route over the native wait-pay route.
     */
    val JUMP_WEBURL = "1"
    val JUMP_NATIVE = "2"
    /**
     * Copied from the app config in initView. A value of 1 sends doSubmitNew to the web page,
     * makes checkAuth submit without the loading delay, and skips the closed-recharge prompt in
     * SubmitClickListener.
     */
    var useOtc: Int = 0
    /**
     * Set from retData.is_show in sendConf. While true, checkExist refuses to continue with an
     * empty auth_name.
     */
    var IS_AUTH_NAME = false
    /**
     * Stored from retData.isShow. The visibility logic in sendConf reads retData.is_show instead.
     */
    var isShow = 0
    /**
     * Inclusive USDT limits from sendConf. Both stay 0 until it succeeds, so before then any
     * positive amount fails the max check in checkExist.
     */
    var max = 0
    var min = 0

    /**
     * spData keeps the name accepted by sendAddName, and spDataRecharge keeps the name sent with
     * the last created order. Each uses a key equal to its store name.
     */
    val spData = SPUtils("authname")
    val spDataRecharge = SPUtils("authRechargeName")

    /**
     * Filled from retData.url in sendConf and passed as urlCode on every route to the wait-pay
     * screen.
     */
    var alpayQrCode = ""
    /**
     * Starts as true, so recharge counts as open until sendConf reports otherwise.
     * SubmitClickListener reads it together with inmoney_close_text.
     */
    var is_inmoney_open:Boolean = true
    var inmoney_close_text:String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge
    }

    override fun initView() {
        super.initView()
        // Non-null asserted, so a missing app config throws here.
        val appcafe = AppConfigHelper.getConfig(context)!!
        useOtc = appcafe.use_otc
        Log.d("useOtc","useOtc: $useOtc")


         // The lookup stops a second chat fragment being added when the fragment manager has
         // already restored one into fl_im.
         if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
             childFragmentManager.beginTransaction().add(R.id.fl_im, ImMarkerFragment.newInstance(1,"lxkf2")).commitAllowingStateLoss()
         }
        btn_submit.setOnClickListener(SubmitClickListener(this))
        // The title date comes from the device clock, formatted as yyyy/MM/dd, followed by a fixed
        // 00:00 text.
        tv_desc.setOnClickListener {
            val date = Date()
            val dateFormat = SimpleDateFormat("yyyy/MM/dd")
            AlertDialog.Builder(context)
                .setTitle("${dateFormat.format(date)} 00:00汇率已更新")
                .setMessage("每日更新当日最新汇率报价")
                .setCancelable(false)
                .setNegativeButton("我知道了", DismissInfoListener)
                .show()
        }

        // An exception while attaching the watcher is swallowed, and the yuan estimate then simply
        // never updates.
        try {
            et_money.addTextChangedListener(amountTextWatcher)
        } catch (e: Exception) {
        }



        // lazyload also calls loadData, so each of the two entry points issues its own sendConf
        // request.
        loadData()

    }

    override fun lazyload() {
        super.lazyload()
        loadData()
    }

    private fun loadData() {
        sendConf()

    }

    override fun onResume() {
        super.onResume()
        // Clears a progress indicator still showing when the fragment returns to the foreground.
        hideProgress()
    }

    /**
     * radio_e2 is displayed divided by 100; for example, 720 reads 1USDT=¥7.2. The inmoney
     * presets, converted to Int, and the grants map from sendConf are handed to amount_rg, which
     * is then bound to et_money.
     */
    @SuppressLint("SetTextI18n")
    private fun queryProductInfo(zj:HashMap<String,Int>) {

        val appcafe = AppConfigHelper.getConfig(context)!!

        val radio = appcafe.radio_e2
        val inmoney = appcafe.inmoney.map { it.toInt() }
        amount_rg.radio = radio.toDouble()
        tv_desc?.let {
            it.text = "1USDT=¥${radio.toDouble()/100}"
        }
        amount_rg.setNewData(inmoney,zj)
        amount_rg.setEditText(et_money)
    }

    /**
     * The positive button only closes the dialog. The negative button opens the pending order: a
     * use_otc equal to JUMP_WEBURL opens the web page with the order id, encoded token and
     * URL-encoded auth_name text. Any other value, including a null order, goes to the wait-pay
     * route with the order and alpayQrCode.
     */
    private fun showOldOrderDialog(order: RechargeResponse? = null) {

        AlertDialog.Builder(context)
            .setMessage("您有一笔法币充值正在进行请先完成此订单交易")
            .setCancelable(true)
            .setPositiveButton(resources.getString(R.string.cancel))
            .setNegativeButton(getString(R.string.enter_order)) { dialog, me ->
                dialog.dismiss()

                if (order?.retData?.use_otc == JUMP_WEBURL){
                    val url : String  = "${ConfigCenter.getString("base_api")}transaction/otc-inmoney?id=${order!!.retData.id}&token=${User.getCurrentUser()?.getEncodeToken()}&name=${URLEncoder.encode(auth_name.text.toString(), "UTF-8")}"

                    // Only the text before &token= is logged, which leaves the token and the name
                    // out of the log.
                    Log.e("core", "otc_url:${url.substringBefore("&token=")}")
                    ARouter.getInstance().build("/rwp/web").withString("url", url).navigation();
                }else{

                    ARouter.getInstance()
                        .build("/fund/recharge_wait_pay")
                        .withSerializable("order", order)
                        .withString("urlCode", alpayQrCode)
                        .navigation()
                }

            }
            .show()
    }


    /**
     * With useOtc 1 the amount comes from amount_rg.getAmount() and goes into the web URL.
     * Otherwise the texts of et_money and auth_name go to rechargeMoney, with results delivered on
     * the main thread and the stream dropped at ON_DESTROY.
     */
    private fun doSubmitNew() {

        if (useOtc == 1){
            val url : String  = "${ConfigCenter.getString("base_api")}transaction/otc-inmoney?orderusdt=${amount_rg.getAmount()}&token=${User.getCurrentUser()?.getEncodeToken()}&name=${URLEncoder.encode(auth_name.text.toString(), "UTF-8")}"

            Log.e("core", "otc_url:${url.substringBefore("&token=")}")
            ARouter.getInstance().build("/rwp/web").withString("url", url).navigation();
        }else {
            showProgress()
            val model = RetrofitManager.model
            // On success the name is saved to spDataRecharge, and the response is parsed by Gson
            // from its toString() and routed to the wait-pay screen. On error an API message is
            // shown as is, and anything else as the generic network error.
            model.rechargeMoney(et_money.text.toString(), auth_name.text.toString())
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.d("tang", "doSubmitNew: $it")
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                }, onNext = {
                    Log.d("tang", "doSubmitNew: $it")
                    spDataRecharge.put("authRechargeName", auth_name.text.toString())
                    hideProgress()
                    val response = Gson().fromJson(it.toString(), RechargeResponse::class.java)
                    ARouter.getInstance().build("/fund/recharge_wait_pay")
                        .withString("urlCode", alpayQrCode)
                        .withSerializable("order", response).navigation()
                })
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: the name when
     * IS_AUTH_NAME is set, then a positive Int amount, then the inclusive limits. With min 10 and
     * max 1000, the amounts 10 and 1000 pass while 9 and 1001 fail. Only when all checks pass is
     * rechargeList requested.
     */
    internal  fun checkExist() {
        // 开启了实名认证
        if (IS_AUTH_NAME ) {
            if (TextUtils.isEmpty(auth_name.text.toString())) {
                showLongToast("请填写支付宝账号或银行卡真实姓名，否则将影响充值到账")
                return
            }
        }

        // toIntOrNull gives null on non-integer text such as "1.5" or more than Int.MAX_VALUE
        // digits; that is rejected here like empty text.
        if (TextUtils.isEmpty(et_money.text) || (et_money.text.toString()
                .toIntOrNull() ?: 0) <= 0
        ) {
            showLongToast("请输入正确的充值金额");
            return;
        }
        // toInt cannot throw here, because the check above already rejected text that is not a
        // positive Int.
        if (et_money.text.toString().toInt() < min) {
            showLongToast("充值金额不能少于$min");
            return;
        }

        if (et_money.text.toString().toInt() > max) {
            showLongToast("充值金额不能高于$max");
            return;
        }
        showProgress();

        val model = RetrofitManager.model
        // onNext decides the path from the returned order list. The first order in an unfinished
        // state opens showOldOrderDialog. If none is unfinished, rechargeResp goes to checkAuth.
        model.rechargeList("1",0)
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = {
                Log.d("tang", "rechargeList onError: $it")
                hideProgress()
                showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
            },onNext = {
                hideProgress(false)
                val response: RechargeList = Gson().fromJson(it.toString(), RechargeList::class.java)

                val rechargeResp = RechargeResponse()

                if (!response.retData.list.isEmpty()) {
                    // Each pass replaces retData with a fresh RetDataBean, so after a full loop
                    // only the last order's fields remain. An empty list leaves rechargeResp as
                    // constructed.
                    for (model in response.retData.list) {
                        rechargeResp.retData = RechargeResponse.RetDataBean()
                        rechargeResp.retData.create_time = model.create_time
                        rechargeResp.retData.id = model.id
                        rechargeResp.retData.orderrmb = model.orderrmb
                        rechargeResp.retData.orderusdt = model.orderusdt
                        rechargeResp.retData.outtype = model.outtype
                        rechargeResp.retData.outaddr = model.outaddr
                        rechargeResp.retData.radio = model.radio
                        rechargeResp.retData.state = model.state
                        rechargeResp.retData.status = model.status
                        rechargeResp.retData.uid = model.uid
                        rechargeResp.retData.use_otc = model.use_otc
                        rechargeResp.retData.outname = model.outname
                        // an unfinished order (state 1 or 2) has to be completed first
                        if (model.state.equals("1") || model.state.equals("2")) {
                            if (useOtc == 1){
                                showOldOrderDialog(rechargeResp)
                            }else {
                                showOldOrderDialog(rechargeResp)
                            }

                            // Returns only from the onNext lambda, which also skips checkAuth
                            // below.
                            return@subscribeBy
                        }
                    }
                }
                checkAuth(rechargeResp)

            })


    }

    /**
     * With useOtc 1, doSubmitNew runs at once. Otherwise a loading dialog shows and doSubmitNew
     * runs 3000 ms later through a Handler on the calling thread's looper, which is the main
     * thread when called from checkExist's onNext.
     */
    fun checkAuth(rechargeResp: RechargeResponse) {
            if (useOtc == 1){
                doSubmitNew()
            }else {

                // short waiting dialog before the order is submitted
                val loadingDialog = LoadingDialog(activity)
                loadingDialog.setMessage("交易员正在抢单中...").show()
                // The Handler is tied to no lifecycle, so the callback skips the submit once the
                // fragment's view is gone.
                Handler().postDelayed({
                    if (view == null) {
                        return@postDelayed
                    }
                    loadingDialog.dismiss()
                    doSubmitNew()
                }, 3000)
            }
    }


    /**
     * An empty entry only shows a toast, and any other text goes to sendAddName. The dialog closes
     * in both cases.
     */
    private fun showAuthDialog(order: RechargeResponse? = null) {

        val et = EditText(activity)
        AlertDialog.Builder(activity!!)
            .setTitle("请输入您的真实姓名")
            .setView(et)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.cancel), DismissAuthListener)
            .setNegativeButton(getString(R.string.confirm)) { dialog, me ->
                val input: String = et.getText().toString();
                if (input.equals("")) {
                    Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_LONG)
                        .show();
                } else {
                    sendAddName(input,order);
                }
                dialog.dismiss()
            }
            .show()
    }


    /**
     * Unlike the other requests, this chain sets no schedulers. Success requires retCode 0, after
     * which the name is kept in spData under authname and doSubmitNew runs. A non-zero code or an
     * error shows the same failure toast.
     */
    private fun sendAddName(input: String, order: RechargeResponse? = null) {
        showProgress()
        RetrofitManager.model
            .sendAddName(input)
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
               hideProgress()
                Toast.makeText(activity, "实名失败", Toast.LENGTH_LONG)
                    .show();
            },
                onNext = {
                    hideProgress()
                if (it.retCode == 0) {
                    spData.put("authname", input);
                    doSubmitNew();
                } else {
                    Toast.makeText(activity, "实名失败", Toast.LENGTH_LONG)
                        .show();
                }
            })
    }

    // 默认参数 | 金额
    fun sendConf() {
        // Later steps read every field set in onNext: min and max in checkExist, is_inmoney_open
        // and inmoney_close_text in SubmitClickListener, and alpayQrCode on the wait-pay route.
        // The hint is rebuilt from the limits; for example, min 100 and max 5000 give
        // 单笔最低100USDT,最高5000USDT.
        showProgress()
        RetrofitManager.model
            .inmoneyConf()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
                hideProgress()
                showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
            }, onNext = {
                hideProgress()
                //扫描图片
                alpayQrCode = it.retData.url
                //是否开启充值
                is_inmoney_open = it.retData.is_inmoney_open
                //关闭充值弹窗文案
                inmoney_close_text = it.retData.inmoney_close_text
                //最大
                max = it.retData.max_inmoney_usdt
                //最小
                min = it.retData.min_inmoney_usdt
                //是否显示实名认证功能
                isShow = it.retData.isShow
                if (it.retData.is_show) {
                    // The name row is prefilled with inname and the name check in checkExist is
                    // turned on. In the else branch the row is hidden and the check turned off.
                    auth_layout.show()
                    auth_tips.show()
                    auth_name.setText(it.retData.inname)
                    auth_name.hint = it.retData.placehold
                    authtips.text = it.retData.notice
                    IS_AUTH_NAME = true
                } else {
                    auth_layout.gone()
                    auth_tips.gone()
                    IS_AUTH_NAME = false
                }
                queryProductInfo(it.retData.grants_info)
                et_money.hint = "单笔最低" + min + "USDT,最高" + max + "USDT"
            })
    }

    /**
     * Only onTextChanged acts. It maps the typed text to the yuan estimate shown in tv_cnm.
     */
    private val amountTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            // c only tests whether the text parses as a Double. The arithmetic below works on a
            // BigDecimal built from s.
            val c = s.toString().toDoubleOrNull()

            when {
                c == null -> {
                    tv_cnm.text = "≈ ¥--"
                }
                // Zero or negative input shows a fixed 0.00 instead of a product.
                s.toBigDecimal().toDouble() <= 0.0 -> {
                    tv_cnm.text = "≈ ¥0.00"
                }
                else -> {
                    // radio_e2 is re-read from the app config on every change. For example, 100
                    // with radio_e2 720 gives 100 × 7.2 and shows ≈ ¥720.00.
                    tv_cnm.text = "≈ ¥" +
                            s.toBigDecimal().multiply(
                                AppConfigHelper.getConfig(context)!!.radio_e2.toDouble()
                                    .div(100.0).toBigDecimal()
                            ).toFormatString("0.00")

                }
            }
        }
    }


}
