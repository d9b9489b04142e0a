/*
 * Runs a top-up screen that shows an exchange rate and a list of amounts, asks for a real name
 * when the server requests it, and then either opens a web page or creates a server order.
 * sendConf loads server settings into the shared fields alpayQrCode, is_inmoney_open,
 * inmoney_close_text and IS_AUTH_NAME, and then builds the amount list. Pressing submit calls
 * checkExist, which first looks for an earlier order in state 1 or 2. If there is none, checkAuth
 * and doSubmitNew place the new order. useOtc, read from the app config in initView, selects the
 * web path when it is 1 and the server order path for any other value.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.LoadingDialog
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.RechargeList
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_recharge.*
import rwp.fund.R
import rwp.fund.internal.widget.RechargeRadioGroup
import rwp.im.export.ImMarkerFragment
import rwp.user.export.getCurrentUser

class PartnerRechargeFragment : BaseFragment() {
    /**
     * Compared with the use_otc string of an existing order in showOldOrderDialog. A match opens
     * the web page instead of the native wait-pay screen.
     */
    val JUMP_WEBURL = "1"
    val JUMP_NATIVE = "2"
    /**
     * Holds the name confirmed by sendAddName, stored under the key authname.
     */
    val spData = SPUtils("authname")
    /**
     * Holds the name sent with a successful rechargeMoney call, stored under the key
     * authRechargeName.
     */
    val spDataRecharge = SPUtils("authRechargeName")
    /**
     * Filled from the url field of the sendConf reply and passed on as urlCode to the wait-pay
     * screen. It stays empty until that reply arrives.
     */
    var alpayQrCode: String = ""
    /**
     * Starts as true, so until sendConf replies the submit click skips the closed-notice dialog.
     * It is only checked when useOtc is not 1.
     */
    var is_inmoney_open = true
    var inmoney_close_text = ""

    override fun getLayoutId(): Int = R.layout.fragment_recharge

    /**
     * Set by sendConf from is_show. While it is true, checkExist refuses to continue with an empty
     * name.
     */
    var IS_AUTH_NAME: Boolean = false
    /**
     * Read from the app config in initView. A value of 1 selects the web page flow, and any other
     * value selects the server order flow with its 3000 ms wait.
     */
    var useOtc: Int = 0
    /**
     * Carries the delayed submit that checkAuth posts, so onDestroyView can cancel it in one call.
     */
    private val submitHandler = Handler()
    /**
     * Holds the loading dialog shown during the wait so that onDestroyView can dismiss it.
     */
    private var waitDialog: LoadingDialog? = null

    override fun onDestroyView() {
        // The queued submit is removed first because doSubmitNew reads views through requireView,
        // which would throw once the view is gone.
        submitHandler.removeCallbacksAndMessages(null)
        waitDialog?.dismiss()
        waitDialog = null
        super.onDestroyView()
    }

    override fun initView() {
        super.initView()
        // The !! throws if no config is stored. queryProductInfo also relies on the same config.
        val config = AppConfigHelper.getConfig(context)!!
        useOtc = config.use_otc

        // The child is added only when absent, because on a recreated view the child manager may
        // already hold the restored chat fragment in fl_im, and adding again would stack a second
        // one.
        if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_im, ImMarkerFragment.newInstance(1, "lxkf2")).commitAllowingStateLoss()
        }

        requireView().findViewById<SuperButton>(R.id.btn_submit).setOnClickListener {
            // When top-up is closed, a warning with the server's text is shown, but the user can
            // still continue to checkExist. The event czan1 is logged only on the direct path.
            if (useOtc != 1 && !is_inmoney_open) {
                AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(inmoney_close_text)
                        .setCancelable(true)
                        .setPositiveButton(resources.getString(R.string.cancel))
                        .setNegativeButton("继续充值") { dialog, _ ->
                            dialog.dismiss()
                            checkExist()
                        }
                        .show()
            } else {
                checkExist()
                umengEvent(context, "czan1")
            }
        }

        requireView().findViewById<TextView>(R.id.tv_desc).setOnClickListener{
            // The title joins today's date in year/month/day form with a fixed midnight update
            // time. The date is taken from the device clock when the text is tapped.
            val d = Date()
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            AlertDialog.Builder(context)
                    .setTitle(sdf.format(d) + " 00:00汇率已更新")
                    .setMessage("每日更新当日最新汇率报价")
                    .setCancelable(false)
                    .setNegativeButton("我知道了") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
        }

        // loadData also runs from lazyload, so the settings may be fetched more than once for one
        // view.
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
        // Clears any progress indicator that is still shown when the user returns from another
        // screen, such as the web page or the wait-pay screen.
        hideProgress()
    }

    @SuppressLint("SetTextI18n")
    private fun queryProductInfo(prices: HashMap<String, Int>) {
        // tv_desc shows radio_e2 divided by 100.0, so 650 appears as 1USDT=¥6.5. The radio group
        // gets the raw value as a double. The inmoney strings are parsed with parseInt, so an
        // entry that is not a number throws NumberFormatException.
        val config = AppConfigHelper.getConfig(context)!!
        val radio = config.radio_e2
        val amounts = config.inmoney.map { Integer.parseInt(it) }
        requireView().findViewById<RechargeRadioGroup>(R.id.amount_rg).radio = radio.toDouble()
        tv_desc?.text = "1USDT=¥" + radio / 100.0
        // The amounts come from the app config, while the prices map comes from the grants_info
        // field of the sendConf reply.
        requireView().findViewById<RechargeRadioGroup>(R.id.amount_rg).setNewData(amounts, prices)
    }

    private fun showOldOrderDialog(order: RechargeResponse? = null) {
        AlertDialog.Builder(context)
                .setMessage("您有一笔法币充值正在进行请先完成此订单交易")
                .setCancelable(true)
                .setPositiveButton(resources.getString(R.string.cancel))
                .setNegativeButton(getString(R.string.enter_order)) { dialog, _ ->
                    dialog.dismiss()

                    // A use_otc equal to JUMP_WEBURL opens the web page for the existing order id,
                    // with the encoded token and the URL-encoded name. A null order, or any other
                    // value, opens the wait-pay screen with the order and alpayQrCode.
                    if (order?.retData?.use_otc == JUMP_WEBURL) {
                        val url = ConfigCenter.getString("base_api") + "transaction/otc-inmoney?id=" +
                                order.retData.id + "&token=" + User.getCurrentUser()?.getEncodeToken() + "&name=" + URLEncoder.encode(auth_name.text.toString(), "UTF-8")
                        Log.e("core", "otc_url opened")
                        ARouter.getInstance().build("/rwp/web")
                                .withString("url",url)
                                .navigation()
                    } else {
                        ARouter.getInstance().build("/fund/recharge_wait_pay")
                                .withSerializable("order", order)
                                .withString("urlCode", alpayQrCode)
                                .navigation()
                    }
                }.show()
    }

    // 提交充值订单(确认充值金额)
    private fun doSubmitNew() {
        Log.d("tang","充值金额 ${requireView().findViewById<RechargeRadioGroup>(R.id.amount_rg).getAmount()}")
        // When useOtc is 1, no order is created here. The amount and the encoded token are passed
        // as query parameters to the web page. A null user puts the literal text "null" into the
        // token parameter, and the name is URL-encoded before it is appended.
        if (useOtc == 1) {
            val url = ConfigCenter.getString("base_api") + "transaction/otc-inmoney?orderusdt=" +
                    requireView().findViewById<RechargeRadioGroup>(R.id.amount_rg).getAmount() + "&token=" + User.getCurrentUser()?.getEncodeToken() + "&name=" + URLEncoder.encode(auth_name.text.toString(), "UTF-8")
            Log.e("core", "otc_url opened")
            ARouter.getInstance().build("/rwp/web")
                    .withString("url", url)
                    .navigation()
        } else {
            // hideProgress in both callbacks closes this indicator, whether the request succeeds
            // or fails.
            showProgress()
            // The amount and name are sent as strings. On success, the name is saved to
            // spDataRecharge, and the reply is parsed again from its string form into
            // RechargeResponse before the wait-pay screen opens.
            RetrofitManager.model.rechargeMoney(requireView().findViewById<RechargeRadioGroup>(R.id.amount_rg).getAmount().toString(), auth_name.text.toString())
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                Log.d("tang","doSubmitNew: $it")
                                hideProgress()
                                showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                            },
                            onNext = {
                                Log.d("tang","doSubmitNew: $it")
                                spDataRecharge.put("authRechargeName", auth_name.text.toString())
                                hideProgress()
                                val order = Gson().fromJson(it.toString(), RechargeResponse::class.java)
                                ARouter.getInstance().build("/fund/recharge_wait_pay")
                                        .withString("urlCode", alpayQrCode)
                                        .withSerializable("order", order).navigation()
                            })
        }
    }

    fun checkExist() {
        // This check is only enforced when sendConf has turned on the name field. With is_show
        // false, an empty name passes.
        if (IS_AUTH_NAME && TextUtils.isEmpty(auth_name.text.toString())) {
            showLongToast("请填写支付宝账号或银行卡真实姓名，否则将影响充值到账")
            return
        }

        // Both callbacks below close this indicator. The success path calls hideProgress(false)
        // before it decides between the old-order dialog and checkAuth.
        showProgress()
    Log.d("will", "showProgress1")

        // Fetches the user's top-up list to find an order that is still open before a new one is
        // created.
        RetrofitManager.model.rechargeList("1", 0)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onError = {
                            Log.d("tang","rechargeList onError: $it")
                            hideProgress()
                            showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                        },
                        onNext = {
                            hideProgress(false)
                            val res = Gson().fromJson(it.toString(), RechargeList::class.java)
                            val rechargeResp = RechargeResponse()
                            if (!res.retData.list.isEmpty()) {
                                // Each item overwrites rechargeResp.retData with a fresh copy. The
                                // first item in state 1 or 2 is passed to showOldOrderDialog, and
                                // the return skips checkAuth. If no item matches, checkAuth gets a
                                // copy of the last item, or a freshly built response when the list
                                // is empty.
                                for (model in res.retData.list) {
                                    rechargeResp.retData = RechargeResponse.RetDataBean()
                                    rechargeResp.retData!!.create_time = model.create_time
                                    rechargeResp.retData!!.id = model.id
                                    rechargeResp.retData!!.orderrmb = model.orderrmb
                                    rechargeResp.retData!!.orderusdt = model.orderusdt
                                    rechargeResp.retData!!.outtype = model.outtype
                                    rechargeResp.retData!!.outaddr = model.outaddr
                                    rechargeResp.retData!!.radio = model.radio
                                    rechargeResp.retData!!.state = model.state
                                    rechargeResp.retData!!.status = model.status
                                    rechargeResp.retData!!.uid = model.uid
                                    rechargeResp.retData!!.use_otc = model.use_otc
                                    rechargeResp.retData!!.outname = model.outname
                                    if (model.state.equals("1") || model.state.equals("2")) {
                                        if(useOtc.equals(1)) {
                                            showOldOrderDialog(rechargeResp)
                                        } else {
                                            showOldOrderDialog(rechargeResp)
                                        }
                                        return@subscribeBy
                                    }
                                }
                            }
                            checkAuth(rechargeResp)
                        })
    }

    fun checkAuth(rechargeResp: RechargeResponse){
        // With useOtc 1, the web page opens at once and no waiting dialog is shown.
        if(useOtc.equals(1)){
            doSubmitNew()
        } else {
            // The dialog is kept in waitDialog so that onDestroyView can dismiss it if the view
            // goes away during the wait. The callback clears the field once it has dismissed the
            // dialog itself.
            val dialog = LoadingDialog(activity)
            waitDialog = dialog
            dialog.setMessage("交易员正在抢单中...").show()
            // The new order is submitted only after the 3000 ms wait. The pending callback is
            // removed when the view is destroyed, so doSubmitNew does not run without a view.
            submitHandler.postDelayed(
                    {
                        dialog.dismiss()
                        waitDialog = null
                        doSubmitNew()
                    },3000)
        }
    }

    private fun showAuthDialog(order: RechargeResponse? = null) {
        // The EditText is built in code and passed to setView, so it is the dialog's only input.
        val et = EditText(activity)
        AlertDialog.Builder(activity!!)
                .setTitle("请输入您的真实姓名")
                .setView(et)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.confirm)) { dialog, _ ->
                    val input = et.text.toString()
                    // An empty name only shows a toast. The dialog is dismissed in both cases, so
                    // no second prompt follows.
                    if ("".equals(input)) {
                        Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_LONG).show()
                    } else {
                        sendAddName(input, order)
                    }
                    dialog.dismiss()
                }.show()
    }

    /**
     * The order argument is passed through but never read here. A successful call always goes
     * straight to doSubmitNew.
     */
    private fun sendAddName(input: String, order: RechargeResponse? = null) {
        showProgress()
        RetrofitManager.model.sendAddName(input)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            Toast.makeText(activity, "实名失败", Toast.LENGTH_LONG).show()
                        },
                        onNext = {
                            hideProgress()
                            if (it.retCode == 0) {
                                // A retCode of 0 stores the name under authname and submits the
                                // order at once, skipping the pending-order check in checkExist
                                // and the wait in checkAuth. Any other code, like a failed
                                // request, shows the same failure toast.
                                spData.put("authname", input)
                                doSubmitNew()
                            } else {
                                Toast.makeText(activity, "实名失败", Toast.LENGTH_LONG).show()
                            }
                        })
    }

    /**
     * Each call resets the name field, the tips and the amount list from the latest reply. Only a
     * successful reply changes them.
     */
    fun sendConf() {
        showProgress()
        // The reply fields saved below are read later by the submit click, by showOldOrderDialog
        // and by doSubmitNew.
        RetrofitManager.model.inmoneyConf()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                        },
                        onNext = {
                            hideProgress()
                            alpayQrCode = it.retData.url
                            is_inmoney_open = it.retData.is_inmoney_open
                            inmoney_close_text = it.retData.inmoney_close_text
                            if (it.retData.is_show) {
                                // These fields control the auth checks in checkExist. When
                                // is_show is false, IS_AUTH_NAME stays false and an empty
                                // name is allowed.
                                requireView().findViewById<RelativeLayout>(R.id.auth_layout).show()
                                requireView().findViewById<LinearLayout>(R.id.auth_tips).show()
                                // inname pre-fills the name, placehold becomes the hint, and
                                // notice becomes the tip text under the field.
                                requireView().findViewById<EditText>(R.id.auth_name).setText(it.retData.inname)
                                requireView().findViewById<EditText>(R.id.auth_name).hint = it.retData.placehold
                                requireView().findViewById<TextView>(R.id.authtips).text = it.retData.notice

                                IS_AUTH_NAME = true
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.auth_layout).gone()
                                requireView().findViewById<LinearLayout>(R.id.auth_tips).gone()
                                IS_AUTH_NAME = false
                            }
                            queryProductInfo(it.retData.grants_info)
                        })
    }
}
