/*
 * Stores and reads longs, booleans and strings by key, getting the preferences afresh on each
 * call; every write uses apply, so it returns before reaching disk, yet a read right after already
 * sees the new value.
 */
package ai.rrr.rwp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Plain values in the app's default SharedPreferences. Setting a string to null removes it.
 */
public class SPUtils {

    /**
     * Every method comes here, so all keys share one file per app, whichever context is passed.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Gives defValue when the key is missing, including after setString stored null for it.
     */
    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
