/*
 * Lets a signed-in user change their password by giving the current one and a new one, then ends
 * the session. Input is checked for emptiness, both passwords go through
 * AESEncryptUtil.encryptPwd, and the change request is bound to this activity's lifecycle. Only a
 * successful response reaches logout, which notifies the socket server, clears the token and
 * account preferences, and routes to the login screen.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.AESEncryptUtil
import ai.rrr.rwp.base.utils.ActivityManager
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.android.synthetic.main.activity_edit_new_password_old.*

import rwp.user.export.get
import rwp.user.export.UserService
import rwp.user.internal.AppConfigSharedPreferences

@Route(path = "/profile/editpasswordold")
class EditPasswordOldActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_new_password_old)
        initView()
    }

    private fun initView() {
        ib_close.setOnClickListener { onBackPressed() }
        btn_login.setOnClickListener { onSubmit() }
        // Switches to the other password-edit route and finishes this one, so this screen is not
        // left underneath it.
        tv_change.setOnClickListener {
            ARouter.getInstance().build("/profile/editpassword").navigation(this)
            finish()
        }
        // Each checkbox toggles one field between plain and masked text and swaps its eye icon to
        // match: cb_isAis drives the old-password field and cb_isAiss the new one.
        cb_isAis.setOnCheckedChangeListener { compoundButton, _ ->
            if (compoundButton.isChecked) {
                et_pwd_old.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_show_ais)
            } else {
                et_pwd_old.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_ais.setImageResource(R.drawable.icon_dis_ais)
            }
        }
        cb_isAiss.setOnCheckedChangeListener { compoundButton, _ ->
            if (compoundButton.isChecked) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_aiss.setImageResource(R.drawable.icon_show_ais)
            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_aiss.setImageResource(R.drawable.icon_dis_ais)
            }
        }
    }

    private fun onSubmit() {
        val originalPwd = et_pwd_old.text.toString()
        val password = et_pwd.text.toString()
        // The checks run in order, so with both fields empty only the old-password hint is shown.
        if (TextUtils.isEmpty(originalPwd)) {
            showLongToast(getString(R.string.rigin_pwd_empty_hint))
        } else if (TextUtils.isEmpty(password)) {
            showLongToast(getString(R.string.pwd_empty_hint))
        } else {
            val encryptOldPwd = AESEncryptUtil.encryptPwd(originalPwd)
            val encryptNewPwd = AESEncryptUtil.encryptPwd(password)
            showProgress()
            // The encrypted new password is passed twice, as the second and third arguments.
            // Binding until ON_DESTROY stops callbacks from touching views after the activity is
            // gone. On error only the progress is hidden and the toast shows the API message or a
            // generic network error; the fields keep their text so the user can retry.
            RetrofitManager.model.changePwd(encryptOldPwd, encryptNewPwd, encryptNewPwd)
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
                        setResult(Activity.RESULT_OK)
                        logout()
                    })
        }
    }

    private fun logout() {
        // The currency is read from the user module's preferences, while the data wiped below
        // lives in the account module's preferences.
        val nowCurrency = rwp.user.internal.AppConfigSharedPreferences.getSharedPreferences(context).getNowCurrency()
        val request = WsRequest(1005, nowCurrency)
        // The token has to be read here, before RetrofitManager.token is set to null a few steps
        // later, or the socket request would carry no token.
        request.data?.token = RetrofitManager.token
        WSClient.send(request)
        UserService.get().onLogout()
        RetrofitManager.token = null

        // Keep the coupon dialog timestamp across the account data wipe
        val sharedPreferences = rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context)
        val lci = sharedPreferences.data.lastShowCouponDialog
        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(this).clear()
        rwp.account.internal.AppConfigSharedPreferences.getSharedPreferences(context).saveLastShowCouponImg(lci)
        umengEvent(context, "xgmm1")
        ActivityManager.closeAllActivity(MainActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP makes Android drop any activities above an existing login
        // instance instead of stacking a second one.
        ARouter.getInstance().build("/user/login").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this)
    }
}
