/*
 * Lets the user change their nickname: the typed text is sent to the server with updateProfile,
 * and on success the cached current user is updated, saved through UserService, and the app routes
 * to "/rwp/main" before this screen finishes. The back button, cancel button and system back all
 * go through onBackPressed, which also routes to main first. A progress indicator is shown before
 * the request and hidden in both the success and error callbacks.
 */
package rwp.account.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.subscribeBy
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageButton
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import rwp.account.R
import rwp.user.export.currentUser
import rwp.user.export.get
import rwp.user.export.UserService

@Route(path = "/account/set_nickname")
class SetNicknameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_nickname)
        initView()
    }

    private fun initView() {
        findViewById<ImageButton>(R.id.ib_back)
                .setOnClickListener { _ ->
                    onBackPressed()
                }
        findViewById<SuperButton>(R.id.btn_cancel)
                .setOnClickListener {
                    onBackPressed()
                }
        findViewById<SuperButton>(R.id.btn_confirm).setOnClickListener {
            updateNickname()
        }
    }

    /**
     * Opening the main route before the default back handling means every way of leaving this
     * screen ends on main.
     */
    override fun onBackPressed() {
        ARouter.getInstance().build("/rwp/main").navigation(this)
        super.onBackPressed()
    }

    private fun updateNickname() {
        val et = findViewById<EditText>(R.id.et_nickname) as EditText
        val nickname = et.text.toString()
        // Only fully empty text is rejected here; text made of spaces passes and is sent as typed.
        if (TextUtils.isEmpty(nickname)) {
            showLongToast("请输入你的昵称")
            return
        }

        showProgress()
        // Binding to ON_DESTROY disposes the request if the activity is destroyed first, so the
        // callbacks below do not run on a destroyed screen.
        RetrofitManager.model.updateProfile(nickname)
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    hideProgress()
                    showLongToast(resources.getString(R.string.network_error))
                }, onNext = { _ ->
                    hideProgress(false)
                    User.currentUser?.apply {
                        // The cached user changes only after the server accepts the new name; if
                        // no user is cached, nothing is saved locally.
                        this.user.nickname = nickname
                        UserService.get().saveUser(this)
                    }
                    showLongToast(getString(R.string.modify_success))
                    ARouter
                            .getInstance()
                            .build("/rwp/main")
                            .navigation(this, object : NavCallback() {
                                override fun onArrival(postcard: Postcard?) {
                                    // Finishing in onArrival keeps this screen open until the main
                                    // route has actually been reached.
                                    finish()
                                }
                            })
                })
    }
}
