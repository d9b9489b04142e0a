/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.LogUtils): only the members that the app calls. */
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    /**
     * A fixed tag, unlike AndroidUtilCode, whose default tag is the calling class's name.
     */
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object contents) {
        Log.d(TAG, String.valueOf(contents));
    }

    public static void d(String tag, Object... contents) {
        Log.d(tag, join(contents));
    }

    public static void e(Object contents) {
        Log.e(TAG, String.valueOf(contents));
    }

    public static void e(String tag, Object... contents) {
        Log.e(tag, join(contents));
    }

    private static String join(Object[] contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(content);
        }
        return sb.toString();
    }
}
