package ai.rrr.rwp.http

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Device facts sent with requests: the "device" and "os" headers and the news view reports.
 */
object DeviceInfo {

    /**
     * The device's ANDROID_ID, or "" when there is no context or the system has none.
     */
    fun getDeviceId(context: Context?): String {
        return context?.let {
            Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
        } ?: ""
    }

    /**
     * The Android release, such as "9".
     */
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""
}
