/*
 * Runs email sign-up in two steps: first an image-code dialog gates the request for an emailed
 * code, then the form sends the email, that code, the password and the agreement checkbox to
 * create the account. Requesting a code disables the code button. A successful request starts a
 * 60-second countdown that re-enables it, and a failure re-enables it at once. Registration
 * encrypts the password, tags the request with an install-channel source, logs the returned user
 * in, posts a success event and opens the nickname screen. Both network calls are bound to
 * ON_DESTROY, and onDestroy cancels any running timer.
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
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.meituan.android.walle.WalleChannelReader
import kotlinx.android.synthetic.main.activity_register_email.*
import org.greenrobot.eventbus.EventBus
import rwp.account.R
import rwp.user.export.RegisterSuccessEvent
import rwp.user.export.UserService
import rwp.user.export.get

/**
 * 邮箱注册
 */
@SuppressLint("SetTextI18n")
@Route(path = "/account/register_email")
class RegisterEmailActivity : BaseActivity() {

  /**
   * Holds the running countdown so a new one can cancel it and onDestroy can stop it; it is null
   * when no countdown runs.
   */
  private var countDownTimer: CountDownTimer? = null

  private var isTiming = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_register_email)

    initView()
  }

  private fun initView() {
    toolbar.setNavigationOnClickListener { onBackPressed() }

    btn_phone_register.setOnClickListener {
      ARouter.getInstance().build("/account/register_phone")
          .navigation(this@RegisterEmailActivity, object : NavCallback() {
            override fun onArrival(postcard: Postcard) {
              // The screen closes only once the phone-registration route has arrived, so a failed
              // navigation leaves the user here.
              finish()
            }
          })
    }

    // Only a non-empty email is checked here; the emailed code is requested later, when the
    // image-code dialog is confirmed.
    btn_code.setOnClickListener {
      val account = et_account.text.toString()
      if (TextUtils.isEmpty(account)) {
        this@RegisterEmailActivity.showLongToast(getString(R.string.email_empty_hint))
        return@setOnClickListener
      }

      showImageCode()
    }

    tv_agreement.setOnClickListener {
      ARouter.getInstance().build("/rwp/web")
          .withString("title", getString(R.string.user_agreement))
          .withString("url", ConfigCenter.getString("static") + "/static/rwp/app/user-agreement.html")
          .withBoolean("enableShare", false)
          .navigation()
    }

    btn_submit.setOnClickListener { onSubmit() }
  }

  // 图形验证码提示输入
  private fun showImageCode() {
    val dialog = ImageCheckCodeDialog(this)
    dialog.confirmBlock = { code ->
      if (TextUtils.isEmpty(code)) {
        this@RegisterEmailActivity.showLongToast("请输入图形验证码")
      } else {
        // TextUtils.isEmpty returns true for null, so this branch only runs with a non-null,
        // non-empty code.
        sendVCode(code!!)
      }
    }
    dialog.show()
  }

  // 请求验证码
  private fun sendVCode(code: String) {
    val account = et_account.text.toString()
    // The email is read again because the field can be edited while the dialog is open.
    if (TextUtils.isEmpty(account)) {
      this.showLongToast(getText(R.string.email_empty_hint))
      return
    }

    // The button is disabled before the request so repeated taps send nothing more; onError
    // re-enables it, while onNext leaves it disabled for the countdown.
    btn_code.isEnabled = false
    btn_code.text = getString(R.string.retrieving_verify_code)
    RetrofitManager.model
        .sendRegisterVCode(account, code, "", "")
        .filterApiError()
        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        .subscribeBy(
            onError = {
              this@RegisterEmailActivity.showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.send_error))
              btn_code.isEnabled = true
              btn_code.text = getString(R.string.reget_vcode)
            },
            onNext = {
              this@RegisterEmailActivity.showLongToast(R.string.vcode_request_success)
              startCountDown()
            })
  }

  // 开始倒计时
  private fun startCountDown() {
    isTiming = true
    // Cancelling any earlier timer keeps two timers from writing the button text at once.
    countDownTimer?.cancel()
    btn_code.isEnabled = false
    // The timer runs 60000 ms with 1000 ms ticks; the label shows whole seconds by integer
    // division, so 59500 ms left displays 59.
    countDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
      override fun onFinish() {
        isTiming = false
        // Clearing the field means onDestroy has no finished timer to cancel.
        countDownTimer = null
        btn_code.text = getString(R.string.reget_vcode)
        btn_code.isEnabled = true
      }

      override fun onTick(millisUntilFinished: Long) {
        btn_code.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
      }

    }
    countDownTimer?.start()
  }

  // 点击 注册
  private fun onSubmit() {
    val account = et_account.text.toString()
    val code = et_code.text.toString()
    val pwd = et_pwd.text.toString()

    if (TextUtils.isEmpty(account)) {
      this.showLongToast(getString(R.string.email_empty_hint))
      return
    }

    if (TextUtils.isEmpty(code)) {
      this.showLongToast(getString(R.string.verify_code_empty_hint))
      return
    }
    if (TextUtils.isEmpty(pwd)) {
      this.showLongToast(getString(R.string.pwd_empty_hint))
      return
    }

    // The user agreement must be accepted before anything is sent.
    if (!cb.isChecked) {
      this.showLongToast(getString(R.string.user_agreement_not_empty))
      return
    }

    val channelId = WalleChannelReader.getChannel(application)
    // For example, channel "abc" gives source "android-abc", and an empty channel gives just
    // "android".
    val source = if (TextUtils.isEmpty(channelId)) "android" else "android-$channelId"

    // 密码加密
    val encryptPwd = AESEncryptUtil.encryptPwd(pwd)

    // Both outcomes hide the progress. On success the user's tradeToken is the MD5 of the server's
    // rand followed by the encrypted password, and the user is logged in before RESULT_OK is set
    // and the success event is posted.
    showProgress()
    // 请求注册
    RetrofitManager.model
        .registerUser(account, code, encryptPwd, source)
        .filterApiError()
        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        .subscribeBy(
            onError = {
              hideProgress()
              this@RegisterEmailActivity.showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
            },
            onNext = { user ->
              user.user.mobile = account
              user.tradeToken = MD5Utils.encrypt(user.rand + encryptPwd)
              UserService.get().onLogin(user)

              setResult(Activity.RESULT_OK)

              hideProgress(false)

              this@RegisterEmailActivity.showLongToast(getString(R.string.register_success))
              EventBus.getDefault().post(RegisterSuccessEvent())

              ARouter.getInstance().build("/account/set_nickname")
                  .navigation(this@RegisterEmailActivity, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                      // As with the phone route, this screen finishes only after the nickname
                      // screen is reached.
                      finish()
                    }
                  })
            })

  }

  override fun onDestroy() {
    // The timer is cancelled before super.onDestroy so no later tick or finish touches this
    // activity's views.
    countDownTimer?.cancel()
    super.onDestroy()
  }
}
