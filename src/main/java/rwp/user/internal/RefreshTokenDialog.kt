/*
 * Modal dialog that asks the current user to re-enter a password. Showing it disconnects the trade
 * socket. Submitting sends a login request with the stored mobile number and an MD5 hash of the
 * typed password. Closing it logs the user out and routes to the main screen. Only a failed
 * request changes the UI here, restoring the button and showing a toast.
 */
package rwp.user.internal

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.MD5Utils
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.arch.lifecycle.Lifecycle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageButton

import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton

import rwp.user.R
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.getCurrentUser

class RefreshTokenDialog : BaseDialogFragment() {

    /**
     * Called with this dialog after the close button has logged out and dismissed it; the default
     * does nothing.
     */
    var dismissBlock: (RefreshTokenDialog) -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_refresh_token

    override fun initView() {
        super.initView()
        requireView().findViewById<ImageButton>(R.id.ib_close)
            .setOnClickListener {
                // Logout runs before dismiss, dismissBlock and navigation, so those later steps
                // follow the logout request.
                UserService.get().onLogout()
                dismiss()
                dismissBlock(this)
                ARouter.getInstance().build("/rwp/main").navigation()
            }

        requireView().findViewById<SuperButton>(R.id.sb_submit).setOnClickListener {
            doLogin()
        }
        // Back press and outside touches cannot close the dialog, so the close button is the only
        // dismissal path in this code.
        isCancelable = false
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Nothing in this dialog reconnects the socket after this disconnect.
        TradeClient.disconnect()
    }

    private fun doLogin() {
        val pwd = requireView().findViewById<EditText>(R.id.et_pwd).text.toString()
        // An empty password shows a hint and returns before any request or button change.
        if (TextUtils.isEmpty(pwd)) {
            showLongToast(getString(R.string.pwd_empty_hint))
            return
        }

        // If there is no current user or mobile number, an empty account string is still sent.
        val account = User.getCurrentUser()?.user?.mobile ?: ""
        val encryptPwd = MD5Utils.encrypt(pwd)

        // The button is disabled and shows progress text until the request ends; only onError
        // restores it, so after a success it stays disabled.
        requireView().findViewById<SuperButton>(R.id.sb_submit).isEnabled = false
        requireView().findViewById<SuperButton>(R.id.sb_submit).text =
                getString(R.string.login_progress)
        // The subscription is bound until ON_DESTROY, and the empty onNext means a successful
        // result does nothing here.
        RetrofitManager.model.login(account, encryptPwd).filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onNext = {},
                onError = {
                    requireView().findViewById<SuperButton>(R.id.sb_submit).isEnabled = true
                    requireView().findViewById<SuperButton>(R.id.sb_submit).text =
                            getString(R.string.confirm)
                    val message = if (it.isApiExcetion()) {
                        // API exceptions show their own message; any other error shows the generic
                        // network error string.
                        it.message
                    } else {
                        getString(R.string.network_error)
                    }
                    showLongToast(message)
                }
            )

    }


}
