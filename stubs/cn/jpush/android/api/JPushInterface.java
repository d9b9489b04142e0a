/* Plain stand-in for the JPush SDK (cn.jpush.android.api): only the members that the app calls. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * init gives a registration id (a random UUID kept for the process); tags set or deleted are kept
 * here, as the push server would keep them for this device.
 */
public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean debug;
    private static String registrationId;
    private static final Set<String> tags = new HashSet<>();

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static synchronized void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        log("init registrationId=" + registrationId);
    }

    /** Empty until init has run, as with the SDK before registration. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
        log("setTags sequence=" + sequence + " tags=" + tags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
        log("deleteTags sequence=" + sequence + " tags=" + tags);
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
