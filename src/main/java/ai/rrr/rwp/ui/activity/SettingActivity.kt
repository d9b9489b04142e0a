/*
 * Runs the profile settings screen, showing the logged-in user's avatar, nickname, contact,
 * password and verification rows and routing each tap to a dialog, page or request. Avatar changes
 * follow one chain: a tap fetches and caches an upload token, opens a single-image picker, and the
 * picker's result is compressed, sent to Qiniu storage, and the resulting URL saved on the server.
 * After each server call succeeds, the cached current user is updated and saved. Refresh events
 * from the event bus rebuild which rows are visible. Logging out clears local preferences but
 * keeps the selected currency and the last coupon image.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.QiniuTokenResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.model.WsRequest

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.huxq17.floatball.libarary.permission.FloatPermissionManager
import com.nanchen.compresshelper.CompressHelper
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.account.internal.AppConfigSharedPreferences
import rwp.profile.BindAccountDialog
import rwp.profile.ProfitLossSettingDialog
import rwp.profile.UpdateNickNameDialog
import rwp.profile.export.HeadImageChangedEvent
import rwp.user.export.RefreshUserEvent
import rwp.user.export.UserService
import rwp.user.export.currentUser
import rwp.user.export.get
import rwp.user.export.isLogin

@Route(path = "/profile/setting")
class SettingActivity : BaseActivity() {
    companion object {
        /**
         * Request code matched in onActivityResult so that only the image picker's result starts
         * an upload.
         */
        const val REQUEST_LIST_CODE = 0x01
        /**
         * Prefix joined to the storage key to form the avatar URL sent to the server.
         */
        const val kBBJImageURL = ""
    }

    /**
     * Upload token cached for the life of this screen; while empty, an avatar tap fetches it
     * first.
     */
    private var qiniuToken = ""
    private val permissionManager = FloatPermissionManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        onAccountStatusChanged()
        // Registration lets onRefreshUserEvent rebuild the rows when the user changes elsewhere.
        EventBus.getDefault().register(this)

        loadData()
    }

    override fun onResume() {
        super.onResume()

        // Called on every resume so the status rows reflect changes made on the password or
        // verification pages.
        queryKycStatus()
    }

    private fun loadData() {
        queryKycStatus()
    }

    /**
     * Fills the verification and password rows, and does nothing while logged out.
     */
    private fun queryKycStatus() {
        if (User.isLogin) {
            // Statuses other than -1, 0, 1 and 2 (or a null user) leave the right text unchanged.
            when (User.currentUser?.user?.kyc_status) {
                -1 -> stv_realname.setRightString(getString(R.string.realname_check_fail))
                2 -> stv_realname.setRightString(getString(R.string.realname_success))
                0 -> stv_realname.setRightString(getString(R.string.realname_unverified))
                1 -> stv_realname.setRightString(getString(R.string.realname_verifying))
            }
            stv_realname.tag = User.currentUser?.user?.kyc_status

            // The hasPwd flag picks one of two fixed labels for the password row.
            val spf = AppConfigSharedPreferences.getSharedPreferences(context)
            if (!spf.hasPwd) {
                stv_password.setRightString("未设置密码")
            } else {
                stv_password.setRightString("修改")
            }
        }
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Avatar taps go through the token step first, which then opens the picker.
        rl_user.setOnClickListener { getQiNiuToken() }
        stv_nickname.setOnClickListener {
            val dialog = UpdateNickNameDialog()
            dialog.confirmBlock = ({ v, nickname ->
                dialog.dismiss()
                // Empty input closes the dialog without sending a request.
                if (!TextUtils.isEmpty(nickname)) {
                    updateNickname(nickname)
                }
            })
            dialog.show(supportFragmentManager)
            umengEvent(context, "nc1")
        }
        stv_profit_color.setOnClickListener {
            val dialog = ProfitLossSettingDialog()
            dialog.show(supportFragmentManager)
            umengEvent(context, "zdys1")
        }
        stv_password.setOnClickListener {
            // The same hasPwd flag picks the edit page when a password exists and the set page
            // otherwise.
            if (rwp.user.internal.AppConfigSharedPreferences.getSharedPreferences(context).hasPwd) {
                ARouter.getInstance().build("/profile/editpassword").navigation(this)
            } else {
                ARouter.getInstance().build("/profile/setpassword").navigation(this)
            }
            umengEvent(context, "xgmm1")
        }
        stv_realname.setOnClickListener {
            // These checks compare against the shown text, so they only match when the string
            // resources set in queryKycStatus have these exact values. Any other text, including a
            // failed or unverified status, opens the verification page.
            if (stv_realname.rightTextView.text == "已实名") {
                showLongToast("已实名")
                return@setOnClickListener
            }

            if (stv_realname.rightTextView.text == "认证中") {
                ARouter.getInstance().build("/account/realname_result").withInt("status", 1).navigation()
            } else {
                //认证页面
                ARouter.getInstance().build("/account/realname").navigation()
                umengEvent(context, "smrz1")
            }
        }
        stv_receive_channel.setOnClickListener {
            //跳转收款方式
            ARouter.getInstance().build("/fund/receive_money_channel").navigation()
            umengEvent(context, "skfs1")
        }

        btn_logout.setOnClickListener {
            showProgress()
            // Both the error and the success handler call logout, so local sign-out happens even
            // if the server call fails.
            RetrofitManager.model.loginOut()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy({ logout() }) { logout() }

        }
    }

    /**
     * Order matters: the socket request reads the token before it is set to null. The currency and
     * coupon values are read before clear() and then written back, so they survive the wipe.
     */
    fun logout() {
        val cc = rwp.user.internal.AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency

        // The request is built with the selected currency, and the current token is attached
        // before sending.
        val wsRequest = WsRequest(1005, cc)
        wsRequest.data?.token = RetrofitManager.token
        WSClient.send(wsRequest)
        UserService.get().onLogout()
        RetrofitManager.token = null
        val lci = AppConfigSharedPreferences.getSharedPreferences(context).data.lastShowCouponDialog
        val cc2=  AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        // Wipes every stored preference; the next two lines restore only the two values saved
        // above.
        AppConfigSharedPreferences.getSharedPreferences(this).clear()
        AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency=cc2
        AppConfigSharedPreferences.getSharedPreferences(context).saveLastShowCouponImg(lci)
        finish()
        umengEvent(context, "tcdl1")
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserEvent(event: RefreshUserEvent) {
        onAccountStatusChanged()
    }

    private fun selectImage() {
        // Set up for a single image, cropped square at 200 by 200, with the camera allowed.
        val config = ISListConfig.Builder()
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .backResId(R.drawable.ic_back_black)
                .title(getString(R.string.image))
                .allImagesText(getString(R.string.all_images))
                .btnText(getString(R.string.confirm))
                .titleColor(ContextCompat.getColor(this, R.color.ds_content))
                .titleBgColor(ContextCompat.getColor(this, R.color.white))
                .cropSize(1, 1, 200, 200)
                .needCrop(true)
                .needCamera(true)
                .maxNum(1)
                .build()
        ISNav.getInstance().toListActivity(this, config, REQUEST_LIST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or a missing intent do nothing, and only the first returned path is
        // used.
        if (requestCode == REQUEST_LIST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val pathList = data.getStringArrayListExtra("result")
            uploadImage(File(pathList.firstOrNull()))
        }
    }

    /**
     * 上传
     */
    private fun uploadImage(file: File) {
        showProgress()
        // The compressed copy is what gets uploaded and later shown in the avatar view.
        val newFile = CompressHelper.getDefault(this).compressToFile(file)
        val absolutePath = newFile.absolutePath
        // A random UUID key gives every upload a new name, so earlier avatars are not overwritten.
        upLoadImageFile(newFile, absolutePath, UUID.randomUUID().toString() + ".jpeg", qiniuToken)
    }


    fun updateNickname(nickname: String) {
        showProgress()
        // On failure, the progress view is hidden and a network error toast is shown. On success,
        // the nickname is written into the cached user and saved.
        RetrofitManager.model.updateProfile(nickname).filterApiError().bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY).subscribeBy({ it: Throwable -> hideProgress();showLongToast(resources.getString(R.string.network_error)) }) {
            hideProgress(false)
            val user = User.currentUser
            user?.user?.nickname = nickname
            UserService.get().saveUser(user)
            showLongToast(getString(R.string.modify_success))
        }
    }

    /**
     * Shows the account rows only when logged in, and hides nothing while logged out. The
     * verification and payment-channel rows stay hidden while isUnderReview returns true.
     */
    private fun onAccountStatusChanged() {
        if (User.isLogin) {
            rl_user.show()
            stv_nickname.show()
            stv_phone.show()
            stv_email.show()
            stv_password.show()
            if (!isUnderReview()) {
                stv_receive_channel.show()
                stv_realname.show()
            }
            btn_logout.show()

            val user = User.currentUser
            // Only one contact row stays visible. If there is an email, the email row is shown and
            // the phone row is hidden. With no email and no mobile, the phone row gets an arrow
            // and opens the bind dialog. With no email but a mobile, the number is shown as text.
            if (TextUtils.isEmpty(user?.user?.email)) {
                stv_email.visibility = View.GONE
                if (TextUtils.isEmpty(user?.user?.mobile)) {
                    stv_phone.setRightIcon(R.drawable.ic_arrow_right_gray)
                    // The handler captures the user from this call; a later refresh event replaces
                    // it by running this method again.
                    stv_phone.setOnClickListener {
                        if (TextUtils.isEmpty(user?.user?.mobile)) {
                            BindAccountDialog().show(supportFragmentManager)
                        }
                        umengEvent(context, "sjsz1")
                    }
                } else {
                    stv_phone.setRightString(user?.user?.mobile)
                }
            } else {
                stv_email.setRightString(user?.user?.email)
                stv_phone.visibility = View.GONE
            }

            // The default head drawable shows while loading, or when head_img is missing.
            Glide.with(this).load(user?.user?.head_img).apply(RequestOptions().placeholder(R.drawable.default_head)).into(iv_avatar)
        }
    }

    private fun upLoadImageFile(f: File, filePath: String, key: String, token: String) {
        val uploadManager = UploadManager()
        // The completion handler receives the storage key that is turned into the URL. The
        // trailing null means no extra upload options are passed.
        uploadManager.put(filePath, key, token,
                UpCompletionHandler { key, info, res ->
                    showProgress()
                    // On failure, a log line is written, the progress view is hidden and a
                    // network error toast is shown.
                    if (info.isOK) {
                        val url = "$kBBJImageURL$key"
                        upLoadImageFileforService(f, "$url")
                        Log.i("tang", "Upload Success:" + "$url")

                    } else {
                        Log.i("tang", "Upload Fail")
                        hideProgress()
                        showLongToast(resources.getString(R.string.network_error))
                    }
                    Log.i("tang", "$key,\r\n $info,\r\n $res")
                }, null)
    }

    private fun upLoadImageFileforService(f: File, url: String) {
        // The server stores the new URL, and the returned URL is what gets saved on the cached
        // user.
        RetrofitManager.model.uploadHeadImage(url)
                .filterApiError()
                .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy({ it: Throwable ->
                    hideProgress()
                    Log.d("tang", "uploadHeadImage onError: $it")
                    showLongToast(resources.getString(R.string.network_error))
                }) {
                    hideProgress(false)
                    Log.d("tang", "uploadHeadImage: $it")
                    val user = User.currentUser
                    user?.user?.head_img = it.retData.url
                    UserService.get().saveUser(user)
                    // Posts the local file for other screens, then a refresh, which also runs
                    // onRefreshUserEvent here and reloads the avatar row.
                    EventBus.getDefault().post(HeadImageChangedEvent(f))
                    EventBus.getDefault().post(RefreshUserEvent())
                    // Shows the local compressed file right away instead of waiting to download
                    // the URL.
                    iv_avatar.setImageURI(Uri.fromFile(f))
                    showLongToast(getString(R.string.update_head_success))
                }
    }

    private fun getQiNiuToken() {
        // With a cached token, the network call is skipped and the picker opens at once.
        if (!TextUtils.isEmpty(qiniuToken)) {
            selectImage()
            umengEvent(context, "tx1")
            return
        }
        showProgress()
        // Throws if no user is cached; the avatar row is only shown while logged in.
        RetrofitManager.model.getQiniuToken(User.currentUser!!.token, "bbj")
                .filterApiError()
                .bindUntilEvent(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy({ it: Throwable ->
                    Log.d("tang", "getQiNiuToken onError $it")
                    hideProgress()
                    showLongToast(getString(R.string.network_error))
                }) {
                    hideProgress()
                    // the response carries the upload token, so it is not logged
                    Log.d("tang", "getQiNiuToken")
                    // The response body is converted to a string and parsed again with Gson into
                    // QiniuTokenResponse to reach retData.token.
                    val response = Gson().fromJson(it.toString(), QiniuTokenResponse::class.java)
                    // The token is cached here, so later taps in this screen go straight to the
                    // picker.
                    qiniuToken = response.retData.token
                    selectImage()
                    umengEvent(context, "tx1")
                }
    }
}
