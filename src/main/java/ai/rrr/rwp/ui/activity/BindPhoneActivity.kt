/*
 * Lets a user link a phone number in two steps: request a verification code, then submit the
 * number and code with the value from the intent's "data" extra. A code request disables the code
 * button, and after success a 60-second countdown keeps it disabled until it ends. A successful
 * bind stores the token, sends message 1004 over the socket with the current currency and token,
 * records the login and posts RegisterSuccessEvent. It then opens the nickname screen and finishes
 * once that route arrives. Both requests are bound to ON_DESTROY, and onDestroy cancels any
 * running countdown.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.isTongCustomApp
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_bind_phone.*

import org.greenrobot.eventbus.EventBus

import rwp.user.export.RegisterSuccessEvent
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.internal.AppConfigSharedPreferences

/**
 * 绑定手机
 */
@Route(path = "/profile/bindphone")
class BindPhoneActivity : BaseActivity() {

    /**
     * The running countdown, kept so a new countdown or onDestroy can cancel it; null when none is
     * running.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set true when a countdown starts and false when it finishes.
     */
    private var isTiming = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initView()
    }

    private fun initView() {
        ib_close.setOnClickListener {
            onBackPressed()
        }
        btn_login.setOnClickListener { onLogin() }
        // sendVCode disables this button at once, so repeated taps do nothing until an error or
        // the countdown's end enables it again.
        tv_get_code!!.setOnClickListener {
            sendVCode()
        }
        // The checkbox switches the password field between plain and masked text and swaps the
        // matching icon.
        cb_isAis.setOnCheckedChangeListener { compoundButton, b ->
            if (compoundButton.isChecked) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_show_ais)
            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_dis_ais)
            }
        }
    }


    /**
     * Empty account or code fields show a toast and return before any request is sent.
     */
    private fun onLogin() {
        val account = et_account.text.toString()
        val code = et_code.text.toString()
        if (TextUtils.isEmpty(account)) {
            this@BindPhoneActivity.showLongToast(getString(R.string.acc_empty_hint))
            return
        }
        if (TextUtils.isEmpty(code)) {
            this@BindPhoneActivity.showLongToast(getString(R.string.verify_code_empty_hint))
            return
        }
        // On an API exception the server's message is shown, and any other error shows the generic
        // network error. On success the token goes to RetrofitManager before message 1004 is sent
        // with that token. The user is then passed to UserService with the entered account set as
        // mobile.
        RetrofitManager.model.bindPhone(intent.getStringExtra("data"), account, code).filterApiError().bindUntilEvent(this@BindPhoneActivity, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
            hideProgress()
            this@BindPhoneActivity.showLongToast(if (it.isApiExcetion()) {
                it.message
            } else {
                getString(R.string.network_error)
            })
        }, onNext = {

            Hawk.put("LAST_LOGIN_ACCOUNT", account)
            if (this@BindPhoneActivity.isTongCustomApp()) {
                Hawk.put("LAST_LOGIN_PWD", code)
            }
            RetrofitManager.token = it.retData.token
            val subscribe = AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency()
            val data = WsRequest(1004, subscribe)
            data.data?.token = it.retData.token
            WSClient.send(data)
            it.retData.user.mobile = account
            UserService.get().onLogin(it.retData)
            setResult(Activity.RESULT_OK)
            hideProgress(false)
            EventBus.getDefault().post(RegisterSuccessEvent())
            ARouter.getInstance().build("/account/set_nickname").navigation(this@BindPhoneActivity, object : NavCallback() {
                // finish runs only after the nickname route arrives, so this screen stays open if
                // navigation does not complete.
                override fun onArrival(postcard: Postcard) {
                    finish()
                }
            })
            AppConfigSharedPreferences.getSharedPreferences(context).setGGRe(true)

            AppConfigSharedPreferences.getSharedPreferences(context).setHasPwd(it.retData.user.has_pwd)

            if (it.retData.isTrans) {
                // When isTrans is true, a marker value is written into the "spBuyDialog" store
                // under a key of the same name.
                val spUtils = SPUtils("spBuyDialog")
                spUtils.put("spBuyDialog", "spBuyDialog")
            }
        })
    }

    /**
     * The account text is sent with fixed extra arguments. An error restores the button, while
     * success starts the countdown, which keeps the button disabled.
     */
    private fun sendVCode() {

        tv_get_code.isEnabled = false
        // The placeholder text shows until the request answers.
        tv_get_code.text = getString(R.string.retrieving_verify_code)
        RetrofitManager.model.sendRegisterVCode(et_account.text.toString(), "thirdapp", "", "").filterApiError().bindUntilEvent(this@BindPhoneActivity, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
            this@BindPhoneActivity.showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.send_error))
            tv_get_code.isEnabled = true
            tv_get_code.text = getString(R.string.reget_vcode)
        }
                , onNext = {
            this@BindPhoneActivity.showLongToast(R.string.vcode_request_success)
            startCountDown()
        })

    }

    /**
     * 开始计时
     */
    private fun startCountDown() {
        // Any earlier timer is cancelled first, so two timers never write to the button at the
        // same time.
        isTiming = true
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        tv_get_code!!.isEnabled = false
        // Runs for 60 seconds and ticks each second.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                isTiming = false
                // Clearing the reference lets onDestroy skip cancelling a timer that has already
                // finished.
                countDownTimer = null
                tv_get_code!!.text = getString(R.string.reget_vcode)
                tv_get_code!!.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // The null check guards against the view not being found.
                if (tv_get_code != null) {
                    // Whole seconds come from integer division, so 45300 ms left shows 45.
                    tv_get_code!!.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * The timer is cancelled before super.onDestroy, so no later tick or finish touches the
     * destroyed views.
     */
    override fun onDestroy() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        super.onDestroy()
    }
}
