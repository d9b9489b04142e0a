package ai.rrr.rwp.utils;

import android.util.Log;

/**
 * Logcat helper; d formats its message with String.format when arguments are given.
 */
public class LogUtils {

    /**
     * Tag of the offline H5 package update, the same one its service logs under directly.
     */
    public static final String TAG_UPDATE = "cfp_update";

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
