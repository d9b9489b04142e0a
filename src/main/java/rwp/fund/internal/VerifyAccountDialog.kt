/*
 * Dialog that sends a verification code to the account in the field and passes the code the user
 * types to completeBlock. It opens with the current user's mobile filled in. btn_code calls
 * sendVCode, which disables the button, requests a code for "draw", and on success saves the
 * returned token and starts a 60-second countdown. The button is enabled again when the countdown
 * ends or the request fails. Submit checks only that the code is non-empty before calling
 * completeBlock. The dialog does not dismiss itself after that, and since it is not cancelable
 * only ib_close or the caller closes it.
 */
package rwp.fund.internal

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import android.arch.lifecycle.Lifecycle
import android.os.CountDownTimer
import android.text.TextUtils
import kotlinx.android.synthetic.main.dialog_verify_account.*
import rwp.fund.R
import rwp.user.export.currentUser

class VerifyAccountDialog : BaseDialogFragment() {

    /**
     * Holds the "token" field from the successful code-request reply.
     */
    private var token: String? = null

    /**
     * True while the countdown runs, set false in onFinish.
     */
    private var isTiming = false

    private var countDownTimer: CountDownTimer? = null

    /**
     * Defaults to a no-op, so the caller must assign it before submit does anything.
     */
    var completeBlock: (String) -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_verify_account

    override fun initView() {
        super.initView()
        ib_close.setOnClickListener { dismiss() }
        rl_select_account.setOnClickListener {
            // Tapping the account row replaces whatever was typed with the current user's mobile.
            et_account.setText(User.currentUser?.user?.mobile)
        }

        btn_code.setOnClickListener {
            sendVCode()
        }

        sb_submit.setOnClickListener {
            // An empty code shows a toast and skips the callback.
            if (TextUtils.isEmpty(et_code.text)) {
                showLongToast(R.string.verify_code_empty_hint)
                return@setOnClickListener
            }
            completeBlock(et_code.text.toString())
        }
        // Back presses and outside taps cannot close the dialog.
        isCancelable = false
        et_account.setText(User.currentUser?.user?.mobile)
    }

    private fun startCountDown() {
        isTiming = true
        // Any earlier timer is cancelled so two timers never update the button together.
        countDownTimer?.cancel()
        btn_code.isEnabled = false
        // Runs 60000 ms and ticks every 1000 ms. For example, 42500 ms remaining shows 42 in the
        // format string.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                // After the countdown the button is enabled again for a new request.
                btn_code.text = getString(R.string.reget_vcode)
                btn_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Null-safe access, since the view may already be gone when a tick arrives.
                btn_code?.let {
                    it.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
                }
            }
        }.apply {
            start()
        }
    }

    /**
     * 获取验证码
     */
    private fun sendVCode() {
        val account = et_account.text.toString()

        // An empty account shows a toast and sends no request.
        if (TextUtils.isEmpty(account)) {
            showLongToast(getText(R.string.acc_empty_hint))
            return
        }

        // Disabled for the duration of the request so repeated taps cannot send duplicates.
        btn_code.isEnabled = false
        btn_code.text = getString(R.string.retrieving_verify_code)

        // Bound to ON_DESTROY, so neither callback runs after the dialog is destroyed.
        RetrofitManager.model.sendRegisterVCode(account, "draw", "", "")
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.send_error))
                            btn_code.isEnabled = true
                            btn_code.text = getString(R.string.reget_vcode)
                        },
                        onNext = { result ->
                            token = result.optString("token")
                            showLongToast(R.string.vcode_request_success)
                            startCountDown()
                        }
                )
    }

    override fun onDestroy() {
        // Cancelled here so no tick or finish callback touches views after destruction.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
