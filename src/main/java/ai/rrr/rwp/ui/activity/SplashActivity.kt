/*
 * Runs the launch screen. On creation it records whether this app version is being opened for the
 * first time, starting an asset copy service if so. It finishes early when a launcher intent
 * reaches a task that already holds activities. Otherwise it makes sure storage and phone-state
 * permissions are granted, asking the system and receiving the answer through EasyPermissions
 * callbacks. Once both permissions are held, or the user cancels the denial dialog, launch fetches
 * the app configuration in the background, routes to the guide or main page, and finishes this
 * activity when the route arrives.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.utils.services.LocalUpdateIntentService

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.util.Log

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.bbj.framework.utils.BBJSpUtils
import com.blankj.utilcode.util.LogUtils
import com.orhanobut.hawk.Hawk
import com.umeng.socialize.UMShareAPI

import pub.devrel.easypermissions.EasyPermissions

/**
 * Describe:    启动页
 */
class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Kept so onDestroy can dismiss the denial dialog if it is still showing when the activity
     * goes away.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Launch proceeds from the permission callbacks only when both of these are granted.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

    companion object {
        // Static flag that is true only when initLocal has started the asset copy for the first
        // run of this version, and false otherwise.
        var local_init = false
        //启动权限需要的请求码
        const val REQUEST_PERMISSION = 1

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        init()
        if (isLauncherStart()) {
            return
        }

        checkPermissions()
    }

    /**
     * True when nothing was stored under the current version name, so each new versionName counts
     * as a first entry exactly once.
     */
    var mIsFirstEnterAPP = false//是否是第一次进入应用程序
    fun init() {
        // Reads with a default of true and then writes false under the same key, so the next start
        // of that version reads false. For example, installing 2.1 after 2.0 gives true once more.
        mIsFirstEnterAPP = BBJSpUtils.getBoolean(this, getVersion(), true)
        Log.e("cfp_update", "mIsFirstEnterAPP:$mIsFirstEnterAPP")
        BBJSpUtils.setBoolean(this, getVersion(), false)
        initLocal()
    }

    fun initLocal() {
        if (mIsFirstEnterAPP) {
            SplashActivity.local_init = true
            LocalUpdateIntentService.startActionAssetsCopy(this)
        } else {
            SplashActivity.local_init = false
        }
    }

    /**
     * Returns the package versionName that init uses as the preference key; a lookup failure is
     * swallowed and the initial value is returned instead.
     */
    fun getVersion(): String {
        var version = ""
        try {
            // 获取packagemanager的实例
            val manager = getPackageManager()
            val info = manager.getPackageInfo(getPackageName(), 0)
            version = "${info.versionName}"
        } catch (e: Exception) {

        }

        Log.d("will-test","version:$version")
        return version
    }

    /**
     * start a app from launcher
     * 判断app是否已经启动,收到了外部Intent,不需要在启动管理器页面
     */
    private fun isLauncherStart(): Boolean {
        // A launcher intent reaching an activity that is not the task root means the app's task is
        // already running, so this copy finishes and the existing task stays in front.
        if (!this.isTaskRoot) {
            val intent = this.intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return true
                }
            }
        }
        return false
    }

    /**
     * 检查权限,直接发起请求即可
     */
    private fun checkPermissions() {
        if (!hasAllNeededPermissions()) {
            requestPermission()
        } else {
            launch()
        }
    }


    /**
     * @return 是否拥有必须的权限
     */
    private fun hasAllNeededPermissions(): Boolean {
        // Returns true only when every entry in permissions is already granted.
        return EasyPermissions.hasPermissions(this, *permissions)
    }

    private fun requestPermission() {
        // The answer arrives in onRequestPermissionsResult, which hands it to EasyPermissions to
        // call onPermissionsGranted or onPermissionsDenied.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION)
    }

    /**
     * 拉取应用配置，并跳转到下一页。
     */
    private fun launch() {
        // A missing Hawk key marks a first launch. The key is written only when navigation
        // arrives, so a start that never reaches its route counts as first again.
        val isFirstLaunch = !Hawk.contains("app_launched")
        val routeName = if (isFirstLaunch){
            "/rwp/guide"
        } else if ("" == "normal" && !ColorService.isProfitLossColorInit()) {
            "/profile/profit_loss_setting"
        } else {
            "/rwp/main"
        }
        // The configuration request runs without blocking: navigation below starts at once, and
        // errors are only logged.
        RetrofitManager.model.getAppConfig().filterApiError().subscribeBy(onError = {
            Log.e("ttt", it.message ?: it.toString())
        }, onNext = {
            Log.e("ttt", "initAppConfig:" + it.retData)
            AppConfigHelper.setConfig(it.retData, context)
        })
        ARouter.getInstance()
                .build(routeName)
                .navigation(this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        if (isFirstLaunch) Hawk.put("app_launched", true)
                        // Finishing on arrival removes the splash from the back stack, so Back
                        // from the next page does not return here.
                        this@SplashActivity.finish()
                    }
                })
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        LogUtils.d("onPermissionsDenied:$requestCode:${perms.size}")
        //如果用户拒绝必要权限,可以引导进入应用设置
        val resources = resources
        // The dialog offers the app's system settings page; cancelling it still calls launch even
        // though permissions are missing.
        alertDialog = AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.app_hint))
                .setMessage(resources.getString(R.string.app_no_permission_hint))
                .setPositiveButton(getString(R.string.app_authorization)) { _, _ ->
                    val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", packageName, null))
                    // This request code is matched in onActivityResult so permissions are checked
                    // again on return from settings.
                    startActivityForResult(settingIntent, 16061)
                }
                .setCancelable(true)
                .setOnCancelListener {
                    launch()
                }
                .show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LogUtils.d("onPermissionsGranted:$requestCode:${perms.size}")
        // The granted callback can report only part of the requested set, so launch waits until
        // all permissions are held.
        if (hasAllNeededPermissions()) {
            launch()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16061) {
            // On return from settings, checkPermissions either launches or asks again, which can
            // lead back to the denial dialog.
            checkPermissions()
        }
        // Every activity result is also passed to UMShareAPI, not only the settings result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, neither EasyPermissions callback would run and the splash would
        // never move on.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        alertDialog?.dismiss()
    }

    /**
     * 检查权限入口
     */
    fun checkPermissionVoid() {
        // Runtime permission requests apply only from API 23 (M) onward; on older versions this
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mPermissionList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS)

            ActivityCompat.requestPermissions(this, mPermissionList, 123)
        }
    }

}
