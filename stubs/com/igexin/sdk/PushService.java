/* Plain stand-in for the Getui push SDK (com.igexin.sdk): only the members that the app calls. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SDK's connection service; there is no push server here, so it holds nothing. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
