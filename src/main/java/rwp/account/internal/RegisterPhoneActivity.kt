/*
 * Drives registration by phone number. The user enters a phone number and passes an image-captcha
 * dialog to request an SMS code. They then submit the phone number, code and password after
 * ticking the agreement box. The code button is locked while the request runs and during a
 * 60-second resend countdown kept in countDownTimer and isTiming. A successful registration logs
 * the user in through UserService, posts RegisterSuccessEvent, opens the nickname screen and
 * finishes. Network calls are bound to ON_DESTROY, and onDestroy cancels the timer.
 */
package rwp.account.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.AESEncryptUtil
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.MD5Utils
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import com.meituan.android.walle.WalleChannelReader

import org.greenrobot.eventbus.EventBus

import rwp.account.R
import rwp.user.export.RegisterSuccessEvent
import rwp.user.export.UserService
import rwp.user.export.get

/**
 * Opened through ARouter by this path, and it reaches the other account screens by route strings
 * in the same way.
 */
@Route(path = "/account/register_phone")
class RegisterPhoneActivity : BaseActivity() {


    companion object {
        /**
         * Sent as the request code when the country-code picker is opened, so that picker's result
         * comes back to onActivityResult.
         */
        private const val REQUEST_CODE_COUNTRY = 1
    }

    /**
     * Replaced by every startCountDown and set to null in onFinish, so null means no countdown is
     * running.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * True from the start of a countdown until its onFinish.
     */
    private var isTiming = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_phone)
        initView()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Moving to email registration finishes this screen in onArrival, which runs only after
        // the target route has been reached.
        findViewById<Button>(R.id.btn_email_register).setOnClickListener {
            ARouter.getInstance().build("/account/register_email")
                    .navigation(this@RegisterPhoneActivity, object : NavCallback() {
                        override fun onArrival(postcard: Postcard) {
                            finish()
                        }
                    })
        }

        findViewById<RelativeLayout>(R.id.rl_country).setOnClickListener {
            ARouter.getInstance().build("/account/country_code")
                    .navigation(this@RegisterPhoneActivity, REQUEST_CODE_COUNTRY)
        }

        // This only checks that the phone field is not empty and then shows the captcha dialog.
        // The SMS request goes out later, from sendVCode.
        findViewById<TextView>(R.id.btn_code).setOnClickListener {
            val account = findViewById<EditText>(R.id.et_account).text.toString()
            if (TextUtils.isEmpty(account)) {
                showLongToast(getString(R.string.phone_empty_hint))
            } else {
                showImageCode()
            }
        }

        findViewById<TextView>(R.id.btn_forget_pwd).setOnClickListener {
            ARouter.getInstance().build("/account/recovery")
                    .navigation(this@RegisterPhoneActivity, object : NavCallback() {
                        override fun onArrival(postcard: Postcard) {
                            finish()
                        }
                    })
        }

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            // The agreement page URL is the ConfigCenter "static" base plus a fixed path, and
            // sharing is turned off for it.
            ARouter.getInstance().build("/rwp/web")
                    .withString("title", getString(R.string.user_agreement))
                    .withString("url", ConfigCenter.getString("static") + "/static/rwp/app/user-agreement.html")
                    .withBoolean("enableShare", false)
                    .navigation()
        }

        findViewById<SuperButton>(R.id.btn_submit).setOnClickListener {
            onSubmit()
        }
    }

    private fun showImageCode() {
        ImageCheckCodeDialog(this).apply {
            // The confirm callback gets the typed captcha. Empty input only shows a toast and
            // keeps the dialog flow from sending anything.
            confirmBlock = { code ->
                if (TextUtils.isEmpty(code)) {
                    showLongToast("请输入图形验证码")
                } else {
                    sendVCode(code)
                }
            }
        }.show()
    }

    private fun sendVCode(code: String?) {
        // The phone field is read again here because confirm runs later than the button click, and
        // the field may have been cleared in the meantime.
        val account = findViewById<EditText>(R.id.et_account).text.toString()
        if (TextUtils.isEmpty(account)) {
            showLongToast(getText(R.string.phone_empty_hint))
            return
        }
        // The button is locked with a "retrieving" label so repeated taps cannot start more
        // requests. onError unlocks it, and on success the countdown keeps it locked.
        findViewById<TextView>(R.id.btn_code).isEnabled = false
        findViewById<TextView>(R.id.btn_code).text = getString(R.string.retrieving_verify_code)
        // The subscription is tied to ON_DESTROY so its callbacks stop once the activity is
        // destroyed.
        val api = RetrofitManager.model.sendRegisterVCode(account, code, "", "").filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        api.subscribeBy(onNext = {
            showLongToast(R.string.vcode_request_success)
            startCountDown()
        }, onError = {
            showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.send_error))
            findViewById<TextView>(R.id.btn_code).isEnabled = true
            findViewById<TextView>(R.id.btn_code).text = getString(R.string.reget_vcode)
        })
    }

    private fun startCountDown() {
        isTiming = true
        // Any earlier timer is cancelled first, so two timers never write to the button at the
        // same time.
        countDownTimer?.cancel()
        findViewById<TextView>(R.id.btn_code).isEnabled = false
        // The countdown runs for 60000 ms with 1000 ms ticks. At the end, onFinish restores the
        // "re-get" label and unlocks the button.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                findViewById<TextView>(R.id.btn_code).text = getString(R.string.reget_vcode)
                findViewById<TextView>(R.id.btn_code).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.btn_code)?.apply {
                    // Integer division shows whole seconds, so a millisUntilFinished of 42500
                    // shows as 42.
                    text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
                }
            }
        }
        countDownTimer?.start()
    }

    private fun onSubmit() {
        val account = findViewById<EditText>(R.id.et_account).text.toString()
        val code = findViewById<EditText>(R.id.et_code).text.toString()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString()
        // Inputs are checked in order: phone, code, password, then the agreement checkbox. The
        // first one that fails shows its toast and stops the submit.
        if (TextUtils.isEmpty(account)) {
            showLongToast(getString(R.string.phone_empty_hint))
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
        if (!findViewById<CheckBox>(R.id.cb).isChecked) {
            showLongToast(getString(R.string.user_agreement_not_empty))
            return
        }

        val channel = WalleChannelReader.getChannel(application)
        // An empty Walle channel gives "android", and a channel "abc" gives "android-abc".
        val source = when {
            TextUtils.isEmpty(channel) -> "android"
            else -> "android-$channel"
        }

        // The password is AES-encrypted once. That same ciphertext is both sent to the server and
        // used for the trade token below.
        val encryPwd = AESEncryptUtil.encryptPwd(pwd)
        showProgress()
        // On success the account is filled in and UserService.onLogin runs before the result, the
        // toast, the event and the move to set_nickname. The screen finishes only when that route
        // arrives.
        RetrofitManager.model.registerUser(account, code, encryPwd, source).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    it.user.mobile = account
                    // Trade token is derived from the server-issued rand and the encrypted password
                    it.tradeToken = MD5Utils.encrypt(it.rand + encryPwd)
                    UserService.get().onLogin(it)
                    setResult(Activity.RESULT_OK)
                    hideProgress(false)
                    showLongToast(getString(R.string.register_success))
                    EventBus.getDefault().post(RegisterSuccessEvent())
                    ARouter.getInstance().build("/account/set_nickname")
                            .navigation(this@RegisterPhoneActivity, object : NavCallback() {
                                override fun onArrival(postcard: Postcard) {
                                    finish()
                                }
                            })
                }, onError = {
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the base handling runs for any request code, including REQUEST_CODE_COUNTRY.
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        // Cancelling here stops pending onTick and onFinish calls from touching views after the
        // activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

}
