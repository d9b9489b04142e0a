/*
 * Scans every activity ActivityManager reports and returns true at the first one that implements
 * the MainActivity marker; an empty stack yields false.
 */
@file:JvmName("MainActivityKt")

package ai.rrr.rwp.base

import ai.rrr.rwp.base.utils.ActivityManager

/**
 * 如果 Activity 堆栈里面有实现 [MainActivity] 接口的 Activity，返回 `true`；
 * 否则，返回 `false`。
 */
fun isMainActivityInStack(): Boolean {
    val activities = ActivityManager.getAllActivities()
    for (activity in activities) {
        if (activity is MainActivity) {
            return true
        }
    }
    return false
}
