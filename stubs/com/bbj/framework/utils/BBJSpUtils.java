/* Stand-in for the BBJ framework's preference helper (com.bbj.framework.utils): only the members that the app calls. */
package com.bbj.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores and reads back plain values in one SharedPreferences file. */
public class BBJSpUtils {

    private static final String FILE_NAME = "bbj_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
