/* Plain stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): only the members that the app calls. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts MiPushClient sends (action MiPushClient.ACTION_RECEIVE_MESSAGE) and
 * turns them into the callbacks below.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub handles only the three types that its MiPushClient sends and ignores any
        // other; the real SDK also delivers pass-through messages and command results through
        // further callbacks.
        switch (intent.getIntExtra(MiPushClient.EXTRA_TYPE, 0)) {
            case MiPushClient.TYPE_REGISTER:
                onReceiveRegisterResult(context,
                        (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            case MiPushClient.TYPE_ARRIVED:
                onNotificationMessageArrived(context,
                        (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            case MiPushClient.TYPE_CLICKED:
                onNotificationMessageClicked(context,
                        (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            default:
                break;
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
