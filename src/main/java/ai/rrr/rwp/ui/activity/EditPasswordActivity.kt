/*
 * Lets a logged-in user set a new password, confirmed by a verification code sent to the mobile
 * number of the current user. The code button requests a code and, on success, starts a 60-second
 * countdown that keeps the button disabled. Submitting checks both fields, encrypts the password
 * and sends it together with the code. On success it marks the account as having a password, sets
 * RESULT_OK and logs the user out to the login screen. Both requests are bound to ON_DESTROY, and
 * the timer is also cancelled there.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.AESEncryptUtil
import ai.rrr.rwp.base.utils.ActivityManager
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.android.synthetic.main.activity_edit_new_password.*

import rwp.account.internal.AppConfigSharedPreferences as AccountSharedPreferences
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.internal.AppConfigSharedPreferences

@Route(path = "/profile/editpassword")
class EditPasswordActivity : BaseActivity() {
    private var countDownTimer: CountDownTimer? = null
    private var isTiming = false      //是否正在倒数..

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_new_password)
        initView()
    }

    private fun initView() {
        ib_close.setOnClickListener {
            onBackPressed()
        }

        btn_login.setOnClickListener {
            onLogin()
        }

        tv_get_code.setOnClickListener{
            sendVCode()
        }

        tv_change.setOnClickListener{
            ARouter.getInstance().build("/profile/editpasswordold").navigation(this)
            finish()
        }

        // The password field switches to plain text when the box is checked and back to masked
        // dots when it is unchecked, and the eye icon changes with it.
        cb_isAis.setOnCheckedChangeListener { buttonView, isChecked ->
            if(buttonView.isChecked) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_show_ais)

            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_dis_ais)

            }
        }
    }

    private fun onLogin() {
        // Holds the verification code typed into et_code, which goes to setPwd as the first
        // argument.
        val account = et_code.text.toString()
        val password = et_pwd.text.toString()

        // The password is checked first, so when both fields are empty only the password hint is
        // shown.
        if(TextUtils.isEmpty(password)){
            showLongToast(getString(R.string.pwd_empty_hint))
            return
        }

        if(TextUtils.isEmpty(account)){
            showLongToast(getString(R.string.verify_code_empty_hint))
            return
        }

        // Only this encrypted form of the password is sent with the request.
        val pw: String = AESEncryptUtil.encryptPwd(password)

        btn_login.isEnabled = false

        RetrofitManager.model.setPwd(account, pw)
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                // This is the error path: API errors show the server message, and any other
                // failure shows the generic network error.
                hideProgress()
                btn_login.isEnabled = true
                showLongToast(if(it.isApiExcetion()) it.message else getString(R.string.network_error))
            },onNext = {
                AppConfigSharedPreferences.getSharedPreferences(context).setHasPwd(true)
                hideProgress(false)
                showLongToast("密码更改成功")
                setResult(Activity.RESULT_OK)
                logout()
            })
    }

    private fun sendVCode(){
        val strTag = "set"      //设置密码 发送验证码

        // The button is disabled before the request so it cannot be tapped again while the request
        // is pending, and the error path enables it again.
        tv_get_code.isEnabled = false
        tv_get_code.text = getString(R.string.retrieving_verify_code)
        RetrofitManager.model.sendRegisterVCode(UserService.get().getUser()?.user!!.mobile, strTag,"","")
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy({
                showLongToast(if(it.isApiExcetion()) it.message else getString(R.string.send_error))
                tv_get_code.isEnabled = true
                tv_get_code.text = getString(R.string.reget_vcode)
            },onNext = {
                showLongToast(R.string.vcode_request_success)
                startCountDown()
            })
    }

    private fun startCountDown() {
        isTiming = true
        // Cancels any earlier timer so that two countdowns never update the button at the same
        // time.
        countDownTimer?.cancel()
        tv_get_code.isEnabled = false
        // The countdown runs for 60000 ms and ticks every 1000 ms, so a tick with 42500 ms left
        // shows 42.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                tv_get_code.text = getString(R.string.reget_vcode)
                tv_get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Returns without updating if the synthetic view lookup gives null.
                tv_get_code ?: return
                tv_get_code.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
            }
        }

        countDownTimer?.start()
    }

    override fun onDestroy() {
        // Cancels the timer so that no tick or finish callback updates the views after the
        // activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun logout(){
        val dev = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        // logout request over the websocket
        val wsReq = WsRequest(1005, dev)
        wsReq.data?.token = RetrofitManager.token
        WSClient.send(wsReq)

        UserService.get().onLogout()
        RetrofitManager.token = null

        val ashare = AccountSharedPreferences.getSharedPreferences(context)
        // The coupon value is read before the preferences are cleared and written back afterwards,
        // so it survives the wipe.
        val lci = ashare.data.lastShowCouponDialog

        AccountSharedPreferences.getSharedPreferences(this).clear()

        AccountSharedPreferences.getSharedPreferences(context).saveLastShowCouponImg(lci)

        ActivityManager.closeAllActivity(MainActivity::class.java)

        // Opens the login screen with FLAG_ACTIVITY_CLEAR_TOP after the other activities have been
        // closed.
        ARouter.getInstance().build("/user/login").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this)

        umengEvent(context, "xgmm2")
    }
}
