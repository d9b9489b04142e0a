/*
 * Lets a signed-in user set an account password by requesting a verification code for their stored
 * mobile number, then submitting that code with the AES-encrypted password. initView wires up the
 * buttons and text watchers. sendVCode calls the code endpoint and, on success, hands off to
 * startCountDown, which keeps the code button disabled for sixty seconds. onLogin checks both
 * fields, posts them through RetrofitManager.model.setPwd, marks the account as having a password
 * in AppConfigSharedPreferences and finishes with RESULT_OK. Both requests are bound to
 * ON_DESTROY, and onDestroy cancels any running timer.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.AESEncryptUtil
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.activity_set_new_password.*

import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.internal.AppConfigSharedPreferences

@Route(path = "/profile/setpassword")
class SetPasswordActivity : BaseActivity() {

    /**
     * Holds the current countdown so a new one can cancel it and onDestroy can stop it; onFinish
     * resets it to null.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Set true when a countdown starts and false in onFinish.
     */
    private var isTiming = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_password)
        initView()
    }

    private fun initView() {
        ib_close.setOnClickListener {
            onBackPressed()
        }
        btn_login.setOnClickListener {
            onLogin()
        }
        tv_get_code.setOnClickListener {
            sendVCode()
        }
        // Checked shows the password as plain text with the hide icon; unchecked masks it again
        // with the show icon.
        cb_isAis.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isChecked) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_dis_ais)
            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_show_ais)
            }
        }
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Enables submit only when the new code text and the trimmed password are both
            // non-empty, so a password of only spaces keeps the button off.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(et_pwd.text.toString().trim())) {
                    btn_login.setBackgroundResource(R.drawable.shape_radius_ds)
                    btn_login.isEnabled = true
                } else {
                    btn_login.setBackgroundResource(R.drawable.shape_radius_en)
                    btn_login.isEnabled = false
                }
            }
        })
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Mirrors the code watcher from the other side: each watcher reads its own new text
            // from s and the other field directly, so the button state is right whichever field
            // was edited last.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s?.trim()) && !TextUtils.isEmpty(et_code.text.toString().trim())) {
                    btn_login.setShapeGradientEndColor(resources.getColor(R.color.ds_button_end_color))
                    btn_login.setShapeGradientStartColor(resources.getColor(R.color.ds_button_start_color))
                    btn_login.isEnabled = true
                } else {
                    btn_login.setShapeGradientEndColor(resources.getColor(R.color.en_button_end_color))
                    btn_login.setShapeGradientStartColor(resources.getColor(R.color.en_button_start_color))
                    btn_login.isEnabled = false
                }
            }
        })
    }

    /**
     * The password is checked before the code, so with both blank only the password hint appears;
     * unlike the watchers, no trimming happens here.
     */
    private fun onLogin() {
        val code = et_code.text.toString()
        val pwd = et_pwd.text.toString()
        if (TextUtils.isEmpty(pwd)) {

            showLongToast(getString(R.string.pwd_empty_hint))
            return
        } else if (TextUtils.isEmpty(code)) {

            showLongToast(getString(R.string.verify_code_empty_hint))
            return
        }
        // Only the encrypted password is sent. filterApiError sends API failures to onError, where
        // an API exception shows its own message and anything else shows the generic network
        // error.
        showProgress()
        RetrofitManager.model.setPwd(code, AESEncryptUtil.encryptPwd(pwd))
                .filterApiError()
                .bindUntilEvent(this@SetPasswordActivity, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onNext = {
                            AppConfigSharedPreferences.getSharedPreferences(context).setHasPwd(true)
                            hideProgress(false)
                            showLongToast("密码设置成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                        },
                        onError = {
                            hideProgress()
                            showLongToast(
                                    if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                        }
                )
    }

    private fun sendVCode() {
        // The button is disabled before the request so repeated taps cannot send several codes.
        // onError re-enables it with the retry text, while success leaves it disabled for
        // startCountDown.
        tv_get_code.isEnabled = false
        tv_get_code.text = getString(R.string.retrieving_verify_code)
        // The mobile number comes from the cached user in UserService, with "set" as the purpose
        // argument.
        RetrofitManager.model.sendRegisterVCode(UserService.get().user?.user!!.mobile, "set", "", "")
                .filterApiError()
                .bindUntilEvent(this@SetPasswordActivity, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onNext = {
                            showLongToast(R.string.vcode_request_success)
                            startCountDown()
                        },
                        onError = {
                            showLongToast(
                                    if (it.isApiExcetion()) it.message else getString(R.string.send_error))
                            tv_get_code.isEnabled = true
                            tv_get_code.text = getString(R.string.reget_vcode)
                        }
                )
    }

    private fun startCountDown() {
        isTiming = true
        // Cancelling an earlier timer first keeps two countdowns from writing to the same label.
        countDownTimer?.cancel()
        tv_get_code.isEnabled = false

        // Runs sixty seconds with one-second ticks; integer division shows whole seconds, so
        // 59,400 ms remaining displays as 59.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            // Restores the retry text and re-enables the button so another code can be requested.
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                tv_get_code.text = getString(R.string.reget_vcode)
                tv_get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_get_code?.text = String.format(
                        getString(R.string.vcode_count_down_format),
                        millisUntilFinished / 1000
                )
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        // Cancelling before super stops later onTick or onFinish calls from touching the views of
        // a destroyed screen.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
