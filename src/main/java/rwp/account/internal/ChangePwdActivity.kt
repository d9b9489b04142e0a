/*
 * Lets the user change their password by entering the old and new values. The entries are checked
 * for emptiness and equality, encrypted, and sent to the server in one request. A toolbar action
 * instead opens the recovery screen in change-password mode. On success the screen returns
 * RESULT_OK to its caller and closes.
 */
package rwp.account.internal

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
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton

import rwp.account.R
import rwp.account.export.ROUTE_ACCOUNT_CHANGE_PWD
import rwp.account.export.ROUTE_ACCOUNT_RECOVERY

/**
 * Registered under ROUTE_ACCOUNT_CHANGE_PWD, so other modules open it through ARouter by path
 * rather than by class.
 */
@Route(path = ROUTE_ACCOUNT_CHANGE_PWD)
class ChangePwdActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        initView()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        // Opens the recovery screen with the "changePwd" flag set to true, then closes this screen
        // so Back from recovery does not return here.
        findViewById<TextView>(R.id.ib_right).setOnClickListener {
            ARouter.getInstance()
                    .build(ROUTE_ACCOUNT_RECOVERY)
                    .withBoolean("changePwd", true)
                    .navigation(this)
            finish()
        }
        findViewById<SuperButton>(R.id.btn_submit).setOnClickListener { onSubmit() }
    }

    private fun onSubmit() {
        val originalPwd = findViewById<EditText>(R.id.et_original_pwd).text.toString()
        val password = findViewById<EditText>(R.id.et_pwd).text.toString()
        val passwordRepeat = findViewById<EditText>(R.id.et_pwd_repeat).text.toString()

        // 输入内容判空
        if (TextUtils.isEmpty(originalPwd)) {
            showLongToast(getString(R.string.rigin_pwd_empty_hint))
            return
        }
        if (TextUtils.isEmpty(password)) {
            showLongToast(getString(R.string.pwd_empty_hint))
            return
        }
        if (TextUtils.isEmpty(passwordRepeat)) {
            showLongToast(getString(R.string.pwd_empty_hint))
            return
        }

        // 新密码两次比较
        if (password != passwordRepeat) {
            showLongToast(getString(R.string.pwd_not_equals))
            return
        }

        // All three values are encrypted with AESEncryptUtil.encryptPwd, and only the encrypted
        // strings are passed to changePwd.
        val encryptOldPwd = AESEncryptUtil.encryptPwd(originalPwd)
        val encryptNewPwd = AESEncryptUtil.encryptPwd(password)
        val encryptConfirmPwd = AESEncryptUtil.encryptPwd(passwordRepeat)
        // The progress indicator shown here is hidden in both the error branch and the success
        // branch below.
        showProgress()
        // The subscription is bound to this activity's ON_DESTROY event. On error, an API
        // exception shows the server's message, and any other failure shows the generic
        // network_error string. On success, the result is set to RESULT_OK before finish(), so a
        // caller that started this screen for a result sees that the change went through.
        RetrofitManager.model.changePwd(encryptOldPwd, encryptNewPwd, encryptConfirmPwd)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                        },
                        onNext = {
                            showLongToast(resources.getString(R.string.modify_success))
                            hideProgress(false)
                            this.setResult(Activity.RESULT_OK)
                            this.finish()
                        }
                )
    }
}
