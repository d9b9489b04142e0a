/*
 * Stores, through SPUtils, whether the app has moved to the background and when it did, under two
 * fixed keys. Callers write with the setters and read back with the getters, which return false
 * and 0 until something has been saved.
 */
package ai.rrr.rwp.utils.helper;

import ai.rrr.rwp.utils.SPUtils;

import android.content.Context;

/**
 * APP状态信息
 */

public class APPHelper {

    public static final String SP_KEY_APPGOBACKGROUND = "APPUtils_appGoBackground";

    public static final String SP_KEY_APPGOBACKGROUND_TIME = "APPUtils_appGoBackground_time";

    /**
     * 应用是否切换到后台运行.
     *
     * @param context the context
     * @param bool    the bool
     */
    public static void setAppGoBackground(Context context, boolean bool) {
        SPUtils.setBoolean(context, SP_KEY_APPGOBACKGROUND, bool);
    }

    public static boolean getAppGoBackground(Context context) {
        return SPUtils.getBoolean(context, SP_KEY_APPGOBACKGROUND, false);
    }

    public static void setAppGoBackgroundTime(Context context, long time) {
        SPUtils.setLong(context, SP_KEY_APPGOBACKGROUND_TIME, time);
    }

    public static long getAppGoBackgroundTime(Context context) {
        // A result of 0 means no background time has been stored yet.
        return SPUtils.getLong(context, SP_KEY_APPGOBACKGROUND_TIME, 0);
    }

}
