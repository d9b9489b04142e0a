/*
 * Lets a user reset a password by proving control of a phone or email account with a verification
 * code. The flow runs in a fixed order: the code button first shows a captcha. Only a passed
 * captcha leads to sendVCode, whose success starts a 60-second countdown that keeps the button
 * disabled. onSubmit then checks the fields, encrypts the password and sends the reset, returning
 * RESULT_OK on success. Opened with EXTRA_CHANGE_PWD, the screen instead prefills the current
 * user's mobile number and offers a link to the change-password route.
 */
package rwp.account.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.AESEncryptUtil
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton

import com.tencent.captchasdk.TCaptchaVerifyListener

import rwp.account.R
import rwp.user.Util.CheckTXUtil
import rwp.user.export.currentUser

/**
 * 帐号/密码 找回
 */
@Route(path = "/account/recovery")
class RecoveryAccountActivity : BaseActivity() {

    companion object {
        const val EXTRA_CHANGE_PWD = "changePwd"
        const val TYPE_PHONE = "phone"
        const val TYPE_EMAIL = "email"
    }

    /**
     * Any "type" extra other than "phone" or "email", including a missing one, falls back to
     * phone.
     */
    val type: String by lazy { intent.getStringExtra("type").let { if (it == TYPE_PHONE || it == TYPE_EMAIL) it else TYPE_PHONE } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_account)
        initView()

        // Runs after initView, so this mode only relabels the submit button and adds the extra
        // link on top of the normal setup.
        val changePwd = intent.getBooleanExtra(EXTRA_CHANGE_PWD, false)
        if (changePwd) {
            findViewById<SuperButton>(R.id.btn_submit).text = getString(R.string.change_at_once)

            val user = User.currentUser
            // Prefills from the signed-in user's mobile number; with no current user the field is
            // set to null and stays empty.
            findViewById<EditText>(R.id.et_account).setText(user?.user?.mobile)
            findViewById<TextView>(R.id.ib_right).show()
            findViewById<TextView>(R.id.ib_right).setOnClickListener {
                ARouter.getInstance().build("/account/change_pwd").navigation(this@RecoveryAccountActivity)
                finish()
            }

        }
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // The email variant changes only the label and hint; the same account field and requests
        // are used for both types.
        if (type == TYPE_EMAIL) {
            findViewById<TextView>(R.id.tv_title_label).text = resources.getString(R.string.email_verify)
            findViewById<EditText>(R.id.et_account).hint = resources.getString(R.string.full_phone_hint)
        }

        findViewById<Button>(R.id.btn_code).setOnClickListener {
            // Request the verification code only after the captcha has been passed
            val captchaVerifyListener1 = TCaptchaVerifyListener {
                Log.d("captchaVerifyListener", it.toString())
                try {
                    // Only a captcha result with ret equal to 0 requests a code; any other result,
                    // or an exception while reading it, does nothing.
                    if (it.optInt("ret") == 0) {
                        sendVCode(it.optString("ticket"), it.optString("randstr"))
                    }
                } catch (e: Exception) {
                }
            }
            CheckTXUtil.showTXUtil(context, captchaVerifyListener1)
        }
        findViewById<SuperButton>(R.id.btn_submit).setOnClickListener {
            onSubmit()
        }
    }

    internal fun sendVCode(ticket: String, randstr: String) {
        val account = findViewById<EditText>(R.id.et_account).text.toString()
        // Stops before the button is disabled, so an empty account leaves the button usable.
        if (TextUtils.isEmpty(account)) {
            showLongToast(getText(R.string.acc_empty_hint))
            return
        }

        // The button stays disabled while the request is in flight; success hands it to the
        // countdown, and failure re-enables it.
        findViewById<Button>(R.id.btn_code).isEnabled = false
        findViewById<Button>(R.id.btn_code).text = getString(R.string.retrieving_verify_code)

        // Passes "reset" as the code's purpose along with the captcha ticket and random string
        // from the check.
        RetrofitManager.model.sendRegisterVCode(account, "reset", ticket, randstr)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    showLongToast(R.string.vcode_request_success)
                    startCountDown()
                }, onError = {
                    showLongToast(
                            if (it.isApiExcetion())
                                it.message
                            else
                                getString(R.string.send_error))
                    findViewById<Button>(R.id.btn_code).isEnabled = true
                    findViewById<Button>(R.id.btn_code).text = getString(R.string.reget_vcode)
                })
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * Set while the countdown runs and cleared when it finishes.
     */
    private var isTiming = false
    private fun startCountDown() {
        isTiming = true
        // Cancels any countdown still running, so two timers never write to the button at once.
        countDownTimer?.cancel()
        findViewById<Button>(R.id.btn_code).isEnabled = false
        // Lasts 60 seconds and ticks each second; the button stays disabled until onFinish
        // re-enables it.
        countDownTimer = object : CountDownTimer(60_000, 1000) {
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                findViewById<Button>(R.id.btn_code).text = getString(R.string.reget_vcode)
                findViewById<Button>(R.id.btn_code).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division shows whole seconds, so 59,500 ms remaining displays as 59.
                findViewById<Button>(R.id.btn_code)?.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
            }
        }
        countDownTimer?.start()
    }

    private fun onSubmit() {
        val account = findViewById<EditText>(R.id.et_account).text.toString()
        val code = findViewById<EditText>(R.id.et_code).text.toString()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString()

        // Checks run in the order account, code, password, and only the first empty field is
        // reported.
        if (TextUtils.isEmpty(account)) {
            showLongToast(getString(R.string.acc_empty_hint))
            return
        }

        if (TextUtils.isEmpty(code)) {
            showLongToast(getString(R.string.verify_code_empty_hint))
            return
        }

        if (TextUtils.isEmpty(pwd)) {
            showLongToast(getString(R.string.pwd_empty_hint))
            return
        }

        val pwdAES = AESEncryptUtil.encryptPwd(pwd)
        showProgress()
        // The same encrypted value is passed for both password arguments.
        RetrofitManager.model.resetPwd(account, code, pwdAES, pwdAES)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    hideProgress(false)
                    showLongToast("密码重置成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, onError = {
                    hideProgress()
                    showLongToast(
                            if (it.isApiExcetion())
                                it.message
                            else
                                getString(R.string.network_error)
                    )
                })

    }

    override fun onDestroy() {
        // Stops the countdown so no tick or finish callback updates the button after the screen is
        // gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
