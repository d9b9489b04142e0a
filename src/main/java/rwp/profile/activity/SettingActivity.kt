/*
 * Shows the account settings screen, where a logged-in user changes avatar, nickname and password,
 * checks real-name verification, binds a phone or email, toggles a desktop quote widget and logs
 * out. onCreate inflates the layout, wires every row in initView, fills the user rows from the
 * stored current user, registers for EventBus and asks the server for the verification status.
 * Server calls go through RetrofitManager with filterApiError and are bound to ON_DESTROY, so they
 * are disposed once the screen is destroyed. Profile changes are written back through UserService,
 * and a RefreshUserEvent repaints the user rows.
 */
package rwp.profile.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huxq17.floatball.libarary.permission.FloatPermissionManager
import com.nanchen.compresshelper.CompressHelper
import com.orhanobut.hawk.Hawk
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig
import java.io.File
import kotlinx.android.synthetic.main.activity_setting.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rwp.profile.BindAccountDialog
import rwp.profile.ProfitLossSettingDialog
import rwp.profile.R
import rwp.profile.UpdateNickNameDialog
import rwp.profile.export.HeadImageChangedEvent
import rwp.user.export.RefreshUserEvent
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.getCurrentUser
import rwp.user.export.isLogin

/**
 * The route path lets other modules open this screen through ARouter without referencing the
 * class.
 */
@Route(path = "/profile/setting")
class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Request code for the image picker; onActivityResult only handles results that carry this
         * value.
         */
        const val REQUEST_LIST_CODE = 1
    }

    /**
     * Checks and requests the permission the desktop quote widget depends on, both when the switch
     * is turned on and when its starting state is set.
     */
    private val permissionManager = FloatPermissionManager()

    /**
     * Order matters: the synthetic views exist only after setContentView, and listeners are
     * attached in initView before onAccountStatusChanged fills the labels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        onAccountStatusChanged()
        EventBus.getDefault().register(this)
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so on first open the status is requested twice;
        // later it refreshes the label whenever the user comes back, for example from the
        // verification screens.
        queryKycStatus()
    }

    private fun loadData(){
        queryKycStatus()
    }
    private fun queryKycStatus() {
        // Logged-out users send no request, so the real-name row never gets a tag and tapping it
        // only logs the event.
        if (!User.isLogin) return
        RetrofitManager.model.kycStatus()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    hideProgress()
                    val status = it.optInt("status")
                    when(status){
                        // Codes map to labels: 0 verified, -1 failed, 1 unverified, 2 under
                        // review; any other value leaves the text as it was but is still stored as
                        // the tag.
                        0 -> {
                            stv_realname.setRightString(getString(R.string.realname_success))
                        }
                        -1->stv_realname.setRightString(getString(R.string.realname_check_fail))
                        1 -> stv_realname.setRightString(getString(R.string.realname_unverified))
                        2 -> stv_realname.setRightString(getString(R.string.realname_verifying))
                    }
                    stv_realname.tag = status
                })
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Tapping the avatar row opens the picker; the upload continues in onActivityResult.
        rl_user.setOnClickListener {
            selectImage()
            context.umengEvent("tx1")
        }

        stv_nickname.setOnClickListener {
            val dialog = UpdateNickNameDialog()
            // An empty nickname just closes the dialog without sending any request.
            dialog.confirmBlock = { _, nickname ->
                dialog.dismiss()
                if (!TextUtils.isEmpty(nickname)) {
                    updateNickname(nickname)
                }
            }
            dialog.show(supportFragmentManager)
            context.umengEvent("nc1")
        }

        stv_profit_color.setOnClickListener {
            ProfitLossSettingDialog().show(supportFragmentManager)
            context.umengEvent("zdys1")
        }

        // The flag is saved before the permission is checked, so the stored key alone does not
        // prove the permission; the switch's starting state checks both. Turning it off deletes
        // the key rather than storing false.
        stv_desktop_widget.setSwitchCheckedChangeListener {  _, switchIsChecked ->
            if (switchIsChecked) {
                Hawk.put("SP_KEY_QUOTE_WIDGET", true)
                if (!permissionManager.checkPermission(context)) {
                    permissionManager.applyPermission(context)
                }
            } else {
                Hawk.delete("SP_KEY_QUOTE_WIDGET")
            }
            context.umengEvent("fc1")
        }

        stv_password.setOnClickListener {
            ARouter.getInstance().build("/account/change_pwd")
                    .withString("title", getString(R.string.reset_pwd))
                    .navigation(this)
            context.umengEvent("xgmm1")
        }

        stv_realname.setOnClickListener {
            // The tag is set only by queryKycStatus; until a reply arrives it is null and the
            // click does nothing but log the event.
            val status = stv_realname.tag as? Int
            status?.let {
                // Status 1 opens the verification form; every other stored code opens the result
                // page with that code, so 2 shows the pending result.
                if (it != 1) {
                    ARouter.getInstance().build("/account/realname_result").withInt("status",it).navigation()
                } else {
                    ARouter.getInstance().build("/account/realname").navigation()
                }
            }
            context.umengEvent("smrz1")
        }

        // 收款渠道
        stv_receive_channel.setOnClickListener {
            ARouter.getInstance().build("/fund/receive_money_channel").navigation()
            context.umengEvent("skfs1")
        }

        // Logout is handed to UserService before the screen closes.
        btn_logout.setOnClickListener {
            UserService.get().onLogout()
            finish()
            context.umengEvent("tcdl1")
        }

        // The switch starts on only when the key exists and the permission is granted, so a
        // revoked permission shows it off while the key stays stored.
        stv_desktop_widget.setSwitchIsChecked(Hawk.contains("SP_KEY_QUOTE_WIDGET") && permissionManager.checkPermission(this))
    }

    /**
     * Runs on the main thread because it touches views; this screen posts RefreshUserEvent itself
     * after an avatar upload, so it also repaints after its own change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserEvent(event: RefreshUserEvent) {
        onAccountStatusChanged()
    }

    private fun selectImage() {
        // Single selection with a square crop to 200 by 200 and a camera option, so at most one
        // path comes back.
        val config = ISListConfig.Builder()
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(ContextCompat.getColor(this,R.color.colorPrimary))
                .backResId(R.drawable.ic_back_black)
                .title(getString(R.string.image))
                .allImagesText(getString(R.string.all_images))
                .btnText(getString(R.string.confirm))
                .titleColor(ContextCompat.getColor(this,R.color.ds_content))
                .titleBgColor(ContextCompat.getColor(this,R.color.white))
                .cropSize(1, 1, 200, 200)
                .needCrop(true)
                .needCamera(true)
                .maxNum(1)
                .build()
        ISNav.getInstance().toListActivity(this, config, REQUEST_LIST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_LIST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns its paths under the "result" extra; only the first one is used.
            val pathList = data.getStringArrayListExtra("result")
            val path = pathList.firstOrNull()
            val file = File(path)
            uploadImage(file)
        }
    }

    private fun uploadImage(file: File) {

        // Only the compressed copy is sent, as the multipart part named file; the original file is
        // what the event carries and what the avatar view shows.
        val newFile = CompressHelper.getDefault(this).compressToFile(file)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), newFile)
        val body = MultipartBody.Part.createFormData("file", newFile.name, requestFile)

        showProgress()
        // On success the returned path becomes the user's headImg and is saved before the events
        // go out, so listeners reading the saved user see the new URL; this screen's own
        // RefreshUserEvent handler reloads the avatar from that URL, then the view is set from the
        // local file.
        RetrofitManager.model.uploadHeadImage(body)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            showLongToast(resources.getString(R.string.network_error))
                        },
                        onNext = {
                            hideProgress(false)

                            val imageUrl = it.optString("path")
                            val user = User.getCurrentUser()
                            user?.headImg = imageUrl

                            UserService.get().saveUser(user)
                            EventBus.getDefault().post(HeadImageChangedEvent(file))
                            EventBus.getDefault().post(RefreshUserEvent())

                            iv_avatar.setImageURI(Uri.fromFile(file))
                            showLongToast(getString(R.string.update_head_success))
                        }
                )
    }

    /**
     * Sends the new nickname; on success the stored user gets the new name, but no
     * RefreshUserEvent is posted, so other screens see it only when they read the user again.
     */
    fun updateNickname(nickname: String) {
        showProgress()
        RetrofitManager.model.updateProfile(nickname, "")
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            showLongToast(resources.getString(R.string.network_error))
                        },
                        onNext = {
                            hideProgress(false)
                            val user = User.getCurrentUser()
                            user?.nickname = nickname
                            UserService.get().saveUser(user)
                            showLongToast(getString(R.string.modify_success))
                        }
                )
    }

    /**
     * Only shows rows and never hides them, so when logged out the layout's own visibility stays;
     * the receive-channel and real-name rows also keep it while isUnderReview() is true.
     */
    private fun onAccountStatusChanged() {
        if (User.isLogin) {
            rl_user.show()
            stv_nickname.show()
            stv_phone.show()
            stv_email.show()
            stv_password.show()
            if(!isUnderReview()) {
                stv_receive_channel.show()
                stv_realname.show()
            }
            btn_logout.show()

            val user = User.getCurrentUser()

            // A null or empty phone gets an arrow and a bind dialog; a set phone shows phoneStar
            // instead and gets no listener here.
            if (TextUtils.isEmpty(user?.phone)) {
                stv_phone.setRightIcon(R.drawable.ic_arrow_right_gray)
                stv_phone.setOnClickListener {
                    // The check uses the user read when the listener was attached, not a fresh
                    // copy.
                    if (TextUtils.isEmpty(user?.phone)) {
                        BindAccountDialog().show(supportFragmentManager)
                    }
                    context.umengEvent( "sjsz1")
                }
            } else {
                stv_phone.setRightString(user?.phoneStar)
            }

            // Email follows the same rule as phone, except that a set email is shown in full.
            if (TextUtils.isEmpty(user?.email)) {
                stv_email.setRightIcon(R.drawable.ic_arrow_right_gray)
                stv_email.setOnClickListener {
                    if (TextUtils.isEmpty(user?.email)) {
                        BindAccountDialog().show(supportFragmentManager)
                    }
                    context.umengEvent("yxsz1")
                }
            } else {
                stv_email.setRightString(user?.email)
            }

            // default_head is shown until the image at headImg loads.
            Glide.with(this).load(user?.headImg)
                    .apply(RequestOptions().placeholder(R.drawable.default_head))
                    .into(iv_avatar)
        }
    }

}
