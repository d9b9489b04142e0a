/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.SPUtils): only the members that the app calls. */
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file of the application context. */
public final class SPUtils {

    private final String name;

    public SPUtils(String name) {
        this.name = name;
    }

    private SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /** The stored string, or "" when the key is absent. */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
