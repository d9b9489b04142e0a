/*
 * Binds an email or phone account to the current user through a verification code, in a dialog
 * that cannot be cancelled by back press or outside touch. sendVCode asks the server to send a
 * code for the typed account, keeps the returned token and starts a 60-second countdown that keeps
 * the code button disabled. doSubmit sends the account and code, and on success writes the account
 * into the cached current user and saves it through UserService. Both requests are bound to
 * ON_DESTROY, and onDestroy also cancels any running timer. bindEmail is read once from the
 * current user and decides both the texts shown and which user field is updated.
 */
package rwp.profile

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

import kotlinx.android.synthetic.main.dialog_bind_account.*

import rwp.user.export.UserService
import rwp.user.export.currentUser
import rwp.user.export.get

class BindAccountDialog : BaseDialogFragment() {

    /**
     * Set from the "token" field of a successful send-code response and stays null until then.
     */
    private var token: String? = null

    /**
     * True while a countdown runs; set in startCountDown and cleared in onFinish.
     */
    private var isTiming = false
    private var countDownTimer: CountDownTimer? = null

    /**
     * Evaluated on first access and then fixed for the dialog's life; with no current user it is
     * false, so the email texts are shown.
     */
    private val bindEmail by lazy { User.currentUser?.isBindEmail() == true }


    override fun getLayoutId(): Int = R.layout.dialog_bind_account

    override fun initView() {
        super.initView()
        isCancelable = false
        ib_close.setOnClickListener { dismiss() }
        btn_code.setOnClickListener { sendVCode() }
        sb_submit.setOnClickListener { doSubmit() }
        // The layout's own texts stay when bindEmail is true; otherwise the title, hint and label
        // switch to the email wording.
        if (!bindEmail) {
            tv_title.text = getString(R.string.bind_email)
            et_account.hint = getString(R.string.full_email_hint)
            tv_label.text = getString(R.string.bind_email_can_not_modify)
        }
        isCancelable = false
    }

    private fun startCountDown() {
        isTiming = true
        // Cancels any earlier timer before creating a new one, so only one countdown updates the
        // button at a time.
        countDownTimer?.cancel()
        btn_code.isEnabled = false
        // Runs 60,000 ms and ticks every 1,000 ms; the label shows whole seconds by integer
        // division, e.g. 45,300 ms left shows 45.
        countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                btn_code.text = getString(R.string.reget_vcode)
                btn_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Null-safe access, so a tick that arrives without the button view does not throw.
                btn_code?.let {
                    it.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000L)
                }
            }
        }
        countDownTimer?.start()
    }

    private fun sendVCode() {
        val account = et_account.text.toString()

        if (TextUtils.isEmpty(account)) {
            showLongToast(getText(R.string.acc_empty_hint))
            return
        }
        // The button is disabled before the request so repeated taps cannot start a second
        // request; the error path or the countdown's end enables it again.
        btn_code.isEnabled = false
        btn_code.text = getString(R.string.retrieving_verify_code)
        // filterApiError passes server-reported failures to onError, where API exceptions show the
        // server's message and any other error shows the generic send_error text.
        RetrofitManager.model
                .sendBindVCode(account)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                    onError = {
                        showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.send_error))
                        btn_code.isEnabled = true
                        btn_code.text = getString(R.string.reget_vcode)
                    },
                    onNext = {
                        token = it.optString("token")
                        showLongToast(R.string.vcode_request_success)
                        startCountDown()
                    }
                )
    }

    private fun doSubmit() {
        val account = et_account.text.toString()
        val code = et_code.text.toString()
        // Both fields must be non-empty before anything is sent; the account is checked first, so
        // only one toast appears.
        if (TextUtils.isEmpty(account)) {
            showLongToast(R.string.acc_empty_hint)
            return
        }
        if (TextUtils.isEmpty(code)) {
            showLongToast(R.string.verify_code_empty_hint)
            return
        }
        // The button stays disabled until the error path restores it with the confirm label; on
        // success the dialog is dismissed instead.
        sb_submit.isEnabled = false
        sb_submit.text = "正在处理..."
        RetrofitManager.model
                .bindPhoneOrEmail(account, code)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                    onError = {
                        sb_submit.isEnabled = true
                        sb_submit.text = getString(R.string.confirm)
                        showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                    },
                    onNext = {
                        val user = User.currentUser
                        hideProgress()
                        if (bindEmail) {
                            user?.user?.mobile = account
                        } else {
                            user?.user?.email = account
                        }
                        UserService.get().saveUser(user)
                        showLongToast(getString(R.string.bind_success))
                        dismiss()
                    }
                )
    }

    /**
     * Cancelling the timer here stops onTick and onFinish from touching the views after the dialog
     * is destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
