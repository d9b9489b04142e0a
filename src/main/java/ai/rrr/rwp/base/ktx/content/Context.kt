/*
 * Extension members on Context that read this app's package data, look up a device identifier and
 * the current process name, and post a notification. Each property queries PackageManager or a
 * system service on every access; nothing is cached and no state is shared between them.
 * sendNotification fills a builder, creates the channel on API 26 and above, and only then posts.
 */
package ai.rrr.rwp.base.ktx.content

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.annotation.DrawableRes
import android.support.v4.app.NotificationCompat
import android.telephony.TelephonyManager
import java.util.Random

/**
 * Returns the application meta-data.
 */
inline val Context.metaData: Bundle
    get() = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData

/**
 * Returns the version code of this app as specified in its manifest file.
 */
inline val Context.appVersionCode: Int
    get() = packageManager.getPackageInfo(packageName, 0).versionCode

/**
 * Returns the version name of this app as specified in its manifest file.
 */
inline val Context.appVersionName: String
    get() = packageManager.getPackageInfo(packageName, 0).versionName

/**
 * Returns the [TelephonyManager.getDeviceId] or the [TelephonyManager.getImei] of this device.
 */
@get:SuppressLint("MissingPermission")
inline val Context.deviceId: String
    get() {
        // The permission is checked first, so without READ_PHONE_STATE the getter returns an empty
        // string and never touches the telephony service.
        val phoneSatePermission = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName) == PackageManager.PERMISSION_GRANTED
        return if (phoneSatePermission) {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // API 26 and above reads imei, older versions read deviceId, and a null from either
            // becomes an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephonyManager.imei ?: ""
            else telephonyManager.deviceId ?: ""
        } else ""
    }

/**
 * Returns the current process name.
 */
inline val Context.currentProcessName: String
    get() {
        val pid = Process.myPid()
        var processName = ""
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Every running process is scanned and the one whose pid matches sets the name, so the
        // result stays empty when no entry matches.
        manager.runningAppProcesses.forEach { if (it.pid == pid) processName = it.processName }
        return processName
    }

/**
 * Send a notification.
 */
fun Context.sendNotification(@DrawableRes smallIcon: Int, title: String, text: String, intent: Intent? = null) {
    // The same "default" string serves as both the channel id and the channel name shown to the
    // user.
    val channelId = "default"
    val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationCompat.Builder(this, channelId) else NotificationCompat.Builder(this)
    with(notificationBuilder) {
        setContentTitle(title)
        setContentText(text)
        setAutoCancel(true)
        setTicker(text)
        setWhen(System.currentTimeMillis())
        setOngoing(false)
        setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        setSmallIcon(smallIcon)
        intent?.run {
            // The caller's Intent is changed in place: a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (this@sendNotification !is Activity) flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
            // Every call uses request code 1 with FLAG_UPDATE_CURRENT, so intents that differ only
            // in extras share one PendingIntent, and the newest extras apply to all such
            // notifications.
            setContentIntent(PendingIntent.getActivity(this@sendNotification, 1, this, PendingIntent.FLAG_UPDATE_CURRENT))
        }
    }
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The channel is created before notify because a notification on a missing channel is not
    // shown on API 26 and above, and creating an existing channel again is allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationChannel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager.createNotificationChannel(notificationChannel)
    }
    // A random id means each call normally posts a separate notification instead of replacing an
    // earlier one.
    val notificationId = Random().nextInt()
    notificationManager.notify(notificationId, notificationBuilder.build())
}
