/*
 * Sets up the push channel that matches the device ROM when the app starts and registers the login
 * and logout callbacks that rebind the device token. If isUnderReview() is true, nothing is set up
 * at all. Only the Getui path also listens for foreground transitions, so that it can start the
 * Getui SDK again when the app returns to the foreground. uninstall reverses install by destroying
 * the Huawei agent on EMUI and unregistering the user callbacks and the foreground listener.
 */
package ai.rrr.rwp.apn

import ai.rrr.rwp.apn.huawei.agent.HMSAgent
import ai.rrr.rwp.base.Module
import ai.rrr.rwp.base.utils.ActivityManager
import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.utils.Rom
import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.igexin.sdk.PushManager
import com.igexin.sdk.PushService
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import rwp.user.export.UserService
import rwp.user.export.get

object PushModule : Module, ActivityManager.ForegroundOrBackgroundListener {
    val TAG = PushModule::class.java.simpleName

    override fun install(context: Context, buildType: String) {
        // Returns before anything is registered, so in this state no push channel starts and no
        // login or logout rebinding happens.
        if (isUnderReview()) {
            return
        }
        when {
            Rom.isMiui() -> initMiPush(context)
            Rom.isEmui() -> initHuaweiPush(context)
            else -> {
                // Only the Getui path registers this hook, because backgroundToForeground exists
                // to initialize Getui again.
                ActivityManager.registerForegroundOrBackgroundListener(this)
                initGetuiPush(context)
            }
        }
        // Registered for every ROM, since the callbacks choose the channel again each time they
        // run.
        UserService.get().registerLoginCallbacks(pushLoginCallback)
        UserService.get().registerLogoutCallbacks(pushLogoutCallback)
    }

    private fun initMiPush(context: Context) {
        val appId = "YOUR_MI_APP_ID"
        val appKey = "YOUR_MI_APP_KEY"
        MiPushClient.registerPush(context, appId, appKey)
        Logger.setLogger(context, object : LoggerInterface {
            // The tag is ignored; all MiPush log output goes to Log.d under TAG.
            override fun setTag(tag: String) {

            }

            override fun log(content: String, t: Throwable) {
                Log.d(TAG, content, t)
            }

            override fun log(content: String) {
                Log.d(TAG, content)
            }
        })
    }

    private fun initHuaweiPush(context: Context) {
        // The cast relies on applicationContext being the Application instance.
        HMSAgent.init(context.applicationContext as Application)
    }

    private fun initGetuiPush(context: Context) {
        val packageManager = context.packageManager

        val sdCardWritePermission = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.packageName) == PackageManager.PERMISSION_GRANTED
        val phoneSatePermission = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context.packageName) == PackageManager.PERMISSION_GRANTED

        //Android 6.0 以上时，需要同时有sd卡写权限和手机识别码权限才初始化个推
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (sdCardWritePermission && phoneSatePermission)) {
            PushManager.getInstance().initialize(context.applicationContext, PushService::class.java)
        }

        //注册个推消息接收服务
        PushManager.getInstance().registerPushIntentService(context.applicationContext, GetuiIntentService::class.java)

    }


    /**
     * Reports true when a running process is named packageName plus ":pushservice"; a null process
     * list or any exception gives false.
     */
    @Suppress("DEPRECATION")
    private fun isGetuiPushServiceRunning(context: Context): Boolean {
        return try {
            var result = false
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            am.runningAppProcesses?.let {
                for (process in it) {
                    if (context.packageName + ":pushservice" == process.processName) {
                        result = true
                    }
                }
            }
            result
        } catch (throwable: Throwable) {
            false
        }
    }

    override fun foregroundToBackground() {

    }

    override fun backgroundToForeground() {
        when {
            // From Android O on, the process check is skipped and Getui is initialized on every
            // return to the foreground; earlier versions initialize only when the ":pushservice"
            // process is not found.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                initGetuiPush(Utils.getContext())
            }
            !isGetuiPushServiceRunning(Utils.getContext()) -> {
                initGetuiPush(Utils.getContext())
            }
        }
    }

    override fun uninstall(context: Context) {
        // Only EMUI called HMSAgent.init in install, so only EMUI destroys the agent here.
        if (Rom.isEmui()) {
            HMSAgent.destroy()
        }

        UserService.get().unregisterLoginCallbacks(pushLoginCallback)
        UserService.get().unregisterLogoutCallbacks(pushLogoutCallback)
        // Called on every ROM, including those that never registered this listener in install.
        ActivityManager.unregisterForegroundOrBackgroundListener(this)
    }
}
