/*
 * The app's own start work, done once from Application.onCreate before the other modules: the
 * router, Hawk storage, the utilcode context, and the activity tracking behind ActivityManager.
 */
package ai.rrr.rwp.base

import ai.rrr.rwp.base.utils.ActivityManager

import android.app.Application
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.orhanobut.hawk.Hawk

object BaseModule : Module {

    override fun install(context: Context, buildType: String) {
        val application = context.applicationContext as Application
        // Router logging and debug mode must be switched on before init, and only for debug
        // builds.
        if (buildType == BUILD_TYPE_DEBUG) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(application)
        Hawk.init(context).build()
        Utils.init(context)
        // From here on every activity is recorded, so foreground/background listeners fire.
        application.registerActivityLifecycleCallbacks(ActivityManager)
    }

    override fun uninstall(context: Context) {
    }
}
