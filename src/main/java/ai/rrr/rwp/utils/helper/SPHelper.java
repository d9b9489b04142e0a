/*
 * Holds shared preference key names as public constants and stores the app host string through
 * SPUtils. The getter falls back to a fixed default host until setAppHost has saved a value.
 */
package ai.rrr.rwp.utils.helper;

import ai.rrr.rwp.utils.SPUtils;

import android.content.Context;

/**
 * SP统一Helper
 */

public class SPHelper {

    public static final String IS_EXCEPTION_STACK_REPORT = "IS_EXCEPTION_STACK_REPORT";

    public static final String SP_KEY_NOVICE_REGISTER = "SP_KEY_NOVICE_REGISTER";

    public static final String NEED_UPLOAD_WWAN_ERROR_IN_4G = "need_upload_wwan_error_in_4G";

    public static final String SP_KEY_CUSTOM_ADVERT_SHOWED = "SP_KEY_CUSTOM_ADVERT_SHOWED";

    public static final String SP_KEY_PUSH_MESSAGE = "SP_KEY_PUSH_MESSAGE";

    /**
     * The preference key is private, so the host can only be read and written through the two
     * methods below.
     */
    private static final String APP_HOST = "app_host";

    private static final String DEFAULT_APP_HOST = "https://m.apphost.example/";

    public static void setAppHost(Context context, String appHost) {
        SPUtils.setString(context, APP_HOST, appHost);
    }

    public static String getAppHost(Context context) {
        // Returns DEFAULT_APP_HOST until setAppHost has stored a value under APP_HOST.
        return SPUtils.getString(context, APP_HOST, DEFAULT_APP_HOST);
    }

}
