/*
 * Sends named MobclickAgent events, skipping null or empty names. isUnderReview always returns
 * false.
 */
package ai.rrr.rwp.base.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.umeng.analytics.MobclickAgent

fun umengEvent(context: Context, name: String?) {
    if (!TextUtils.isEmpty(name)) {
        Log.d("umeng", "eventName: $name")
        MobclickAgent.onEvent(context, name)
    }
}

fun isUnderReview(): Boolean = false
