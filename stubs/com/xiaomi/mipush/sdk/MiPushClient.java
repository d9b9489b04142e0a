/* Plain stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): only the members that the app calls. */
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

/**
 * Registration gives a reg id (a random UUID kept for the process). Results and messages reach
 * the app's PushMessageReceiver as broadcasts with action ACTION_RECEIVE_MESSAGE to its package.
 */
public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "mipush_type";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final int TYPE_REGISTER = 1;
    static final int TYPE_ARRIVED = 2;
    static final int TYPE_CLICKED = 3;
    private static final String CHANNEL_ID = "mipush";

    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
        send(context, TYPE_REGISTER, new MiPushCommandMessage("register", 0L));
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    /**
     * Entry for callers (tests): a message arrives as the push server would send it. The receiver
     * hears of its arrival, and a notification is shown whose tap reports the click.
     */
    public static void deliverMessage(Context context, String content) {
        MiPushMessage message = new MiPushMessage(UUID.randomUUID().toString(), content);
        send(context, TYPE_ARRIVED, message);

        int id = message.getMessageId().hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent click = PendingIntent.getBroadcast(context, id,
                intent(context, TYPE_CLICKED, message), flags);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentText(content)
                .setContentIntent(click)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    private static void send(Context context, int type, java.io.Serializable message) {
        context.sendBroadcast(intent(context, type, message));
    }

    private static Intent intent(Context context, int type, java.io.Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }
}
