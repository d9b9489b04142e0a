/*
 * Keeps the app's live activities in creation order and tells listeners when the app moves to the
 * background (no activity started any more) and back. It is fed as an ActivityLifecycleCallbacks
 * that BaseModule.install registers on the Application. All calls come on the main thread.
 */
package ai.rrr.rwp.base.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ActivityManager : Application.ActivityLifecycleCallbacks {

    /**
     * Told when the last started activity stops and when an activity starts again after that.
     */
    interface ForegroundOrBackgroundListener {
        fun foregroundToBackground()

        fun backgroundToForeground()
    }

    /**
     * Created and not yet destroyed, oldest first.
     */
    private val activities = mutableListOf<Activity>()

    private val listeners = mutableListOf<ForegroundOrBackgroundListener>()

    /**
     * Activities between onStart and onStop.
     */
    private var startedCount = 0

    private var isBackground = false

    fun registerForegroundOrBackgroundListener(listener: ForegroundOrBackgroundListener) {
        listeners.add(listener)
    }

    fun unregisterForegroundOrBackgroundListener(listener: ForegroundOrBackgroundListener) {
        listeners.remove(listener)
    }

    /**
     * A copy of the live activities, oldest first.
     */
    fun getAllActivities(): List<Activity> = activities.toList()

    /**
     * True if an activity of exactly this class is alive.
     */
    fun hasActivity(clazz: Class<out Activity>): Boolean = activities.any { it.javaClass == clazz }

    /**
     * Finishes every live activity except those of class [except]; they leave the list as they
     * are destroyed.
     */
    fun closeAllActivity(except: Class<out Activity>) {
        for (activity in activities.toList()) {
            if (activity.javaClass != except) activity.finish()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && isBackground) {
            isBackground = false
            for (listener in listeners.toList()) listener.backgroundToForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        // An activity stopped only to be re-created for a configuration change (e.g. rotation)
        // is followed at once by its new instance, so the app has not left the foreground.
        if (startedCount == 0 && !activity.isChangingConfigurations) {
            isBackground = true
            for (listener in listeners.toList()) listener.foregroundToBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
