/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.AppUtils): only the members that the app calls. */
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /** The app's label, or null when the package is not found. */
    public static String getAppName() {
        Context context = Utils.getContext();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's versionName, or null when the package is not found. */
    public static String getAppVersionName() {
        Context context = Utils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
