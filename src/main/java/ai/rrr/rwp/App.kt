/*
 * Sets up the application process and reacts to it moving between foreground and background.
 * attachBaseContext loads secondary dex files and installs Tinker before anything else runs.
 * onCreate then sets up modules, SDKs and lifecycle tracking, but only in the main process. Two
 * callbacks show or hide a floating ball when a stored widget key is present.
 */
package ai.rrr.rwp

import ai.rrr.rwp.apn.PushModule
import ai.rrr.rwp.base.BaseModule
import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.FragmentLifecycleManager
import ai.rrr.rwp.base.ktx.content.currentProcessName
import ai.rrr.rwp.base.utils.ActivityManager
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.design.EmptyCallback
import ai.rrr.rwp.design.ErrorCallback
import ai.rrr.rwp.design.LoadingCallback
import ai.rrr.rwp.socket.LifecycleCallback

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.huxq17.floatball.libarary.FloatBallService
import com.kingja.loadsir.core.LoadSir
import com.meituan.android.walle.WalleChannelReader
import com.orhanobut.hawk.Hawk
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.smtt.sdk.QbSdk

import kotlin.properties.Delegates

import rwp.broker.BrokerModule
import rwp.trade.internal.TradeModule

class App : Application(), ActivityManager.ForegroundOrBackgroundListener {
    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException, and in non-main
         * processes it is never assigned.
         */
        var context: Context by Delegates.notNull()
            private set
    }

    private val lifecycleCallback = LifecycleCallback()

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This must happen in attachBaseContext so classes in secondary dex files can be loaded
        // once onCreate runs.
        MultiDex.install(base)
        Beta.installTinker()
    }

    override fun onCreate() {
        super.onCreate()
        Ex.Log().d("Application:")
        // Only initialize in the main process
        if (packageName != this.currentProcessName) return
        BaseModule.install(this, "release".toLowerCase())
        TradeModule.install(this, "release".toLowerCase())
        BrokerModule.install(this, "release".toLowerCase())
        // The three installs above run before this line, so they must not read App.context.
        Companion.context = applicationContext
        ConfigCenter.env = "release"
        // Push binds the device at once for a visitor, so it comes after the context and config.
        PushModule.install(this, "release".toLowerCase())
        initLoadSir()
        // The same callback instance is also registered through FragmentLifecycleManager, so
        // activity and fragment events reach one shared object.
        registerActivityLifecycleCallbacks(lifecycleCallback)
        FragmentLifecycleManager.registerActivityLifecycleCallbacks(lifecycleCallback)
        ActivityManager.registerForegroundOrBackgroundListener(this)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        val channel = WalleChannelReader.getChannel(applicationContext)
        Ex.Log().d("channel:$channel")
        Bugly.setAppChannel(this, channel)
        // The debug flag is the result of comparing "release" with "debug", so it is false here.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", "release".toLowerCase() == "debug")
        initX5()
    }

    private fun initX5() {
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(b: Boolean) {
                Log.d("will-test", " onViewInitFinished is " + b)
            }

            override fun onCoreInitFinished() {
                Log.d("will-test", " onCoreInitFinished")
            }
        }
        Log.d("will-test", "x5内核初始化接口")
        // Both callbacks only log, so a failed X5 load does not stop startup.
        QbSdk.initX5Environment(applicationContext, cb)
    }

    /**
     * Because LoadingCallback is the default, any view wrapped by LoadSir starts in its loading
     * state.
     */
    private fun initLoadSir() {
        LoadSir.beginBuilder()
                .addCallback(ErrorCallback())
                .addCallback(EmptyCallback())
                .addCallback(LoadingCallback())
                .setDefaultCallback(LoadingCallback::class.java)
                .commit()
    }

    /**
     * This mirrors backgroundToForeground, so the ball only shows while the app is in the
     * background.
     */
    override fun foregroundToBackground() {
        if (Hawk.contains("SP_KEY_QUOTE_WIDGET")) {
            FloatBallService.showSkipCheckPermission()
        }
    }

    override fun backgroundToForeground() {
        if (Hawk.contains("SP_KEY_QUOTE_WIDGET")) {
            FloatBallService.cancel()
        }
    }
}
