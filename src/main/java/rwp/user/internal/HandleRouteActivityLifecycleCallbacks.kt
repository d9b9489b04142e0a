/*
 * Marks the login screen so it can finish by opening the main screen, but only when no main screen
 * is already in the stack. The extra is written into the intent in onActivityCreated, so the
 * screen sees it whenever it later reads its intent; every other callback does nothing.
 */
package rwp.user.internal

import ai.rrr.rwp.base.isMainActivityInStack

import android.app.Activity
import android.app.Application
import android.os.Bundle

import rwp.account.export.EXTRA_JUMP_TO_MAIN

/**
 * 登录页打开时如果堆栈里没有主页面（比如未登录时从推送或外部链接经 /rwp/filter 过来），
 * 给它带上 EXTRA_JUMP_TO_MAIN：登录成功后带着 scheme_uri 打开主页面继续原来的路由，
 * 返回键则回到桌面。
 */
class HandleRouteActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // isMainActivityInStack is checked once, at creation; a main screen opened later does not
        // clear the flag.
        if (activity is LoginActivity && !isMainActivityInStack()) {
            activity.intent.putExtra(EXTRA_JUMP_TO_MAIN, true)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
