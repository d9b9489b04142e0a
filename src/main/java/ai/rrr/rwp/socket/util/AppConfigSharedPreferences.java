/*
 * Stores small app settings and timestamps in a private preferences file behind a lazily created
 * shared instance. getSharedPreferences must be called first, because every instance method uses
 * the static SharedPreferences it opens. Setters write through apply, so readers see values at
 * once while the disk write happens in the background, and getters fall back to defaults when a
 * key is missing.
 */
package ai.rrr.rwp.socket.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppConfigSharedPreferences {
    private static AppConfigSharedPreferences instance;
    private static SharedPreferences sharedPreferences;

    private static String nowCurrency = "BTC";

    private static String appConfig = "{}";
    private static String version = "";
    private static boolean isGGRe = false;

    public static AppConfigSharedPreferences getSharedPreferences(Context context) {
        // Only the first call opens the preferences; later calls ignore their context and return
        // the same instance.
        if (instance == null) {

            instance = new AppConfigSharedPreferences();

            sharedPreferences = context.getSharedPreferences("bbj_time", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * All three timestamps go through one editor, so they are saved by a single apply.
     */
    public void save(long lastCheckAppConfig, long lastShowCouponImg, long lastShowCouponDialog) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastCheckAppConfig", lastCheckAppConfig);
        editor.putLong("lastShowCouponImg", lastShowCouponImg);
        editor.putLong("lastShowCouponDialog", lastShowCouponDialog);
        editor.apply();
    }

    public void saveLastCheckAppConfig(long lastCheckAppConfig) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastCheckAppConfig", lastCheckAppConfig);
        editor.apply();
    }

    public void saveLastShowCouponImg(long lastShowCouponImg) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastShowCouponImg", lastShowCouponImg);
        editor.apply();
    }

    public void saveLastShowCouponDialog(long lastShowCouponDialog) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastShowCouponDialog", lastShowCouponDialog);
        editor.apply();
    }

    public void saveLastShowZjDialog(long lastShowZjDialog) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastShowZjDialog", lastShowZjDialog);
        editor.apply();
    }

    public void setGGRe(boolean state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isGGRe", state);
        editor.apply();
    }

    public void setHasPwd(boolean hasPwd) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("hasPwd", hasPwd);
        editor.apply();
    }


    public void setNowCurrency(String nowCurrency) {
        // Null or empty currencies are ignored, so a stored currency can be replaced but not
        // blanked.
        if (TextUtils.isEmpty(nowCurrency)) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nowCurrency", nowCurrency);
        editor.apply();
    }

    public String getNowCurrency() {
        // Falls back to BTC both when the key is missing and when the stored value is empty.
        String nowC = sharedPreferences.getString("nowCurrency", "BTC");
        if (TextUtils.isEmpty(nowC)) {
            nowC = "BTC";
        }
        return nowC;
    }

    public void setAppConfig(String appConfig) {
        // Empty input is ignored, keeping the last stored config.
        if (TextUtils.isEmpty(appConfig)) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appConfig", appConfig);
        editor.apply();
    }

    public String getAppConfig() {
        // Returns the text of an empty JSON object when nothing usable is stored, so callers
        // always get something that parses as JSON.
        String appConfig = sharedPreferences.getString("appConfig", "{}");
        if (TextUtils.isEmpty(appConfig)) {
            appConfig = "{}";
        }
        return appConfig;
    }

    public String getVersion() {
        return sharedPreferences.getString("version", "");
    }

    public void setVersion(String v) {
        // Unlike the other string setters, any value is written, including an empty one.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("version", v);
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, so the cleared file is on disk when clear returns, unlike
        // the apply-based setters.
        editor.commit();
    }

    public boolean isGGRe() {
        return sharedPreferences.getBoolean("isGGRe", false);
    }

    public boolean getHasPwd() {
        return sharedPreferences.getBoolean("hasPwd", false);
    }
}
