/*
 * Keeps small app settings and timestamps in one private SharedPreferences file: last-shown and
 * last-checked times, the chosen currency, a config string, a version string and two flags.
 * Callers get the single instance through getSharedPreferences. That call must come before any
 * other method, because it is the only place the static preferences handle is set. Each setter
 * writes its keys through an editor, and each getter reads a key back with a fixed default, so the
 * currency and config getters never return null for a missing key.
 */
package rwp.account.internal;

import ai.rrr.rwp.http.bean.TimeModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppConfigSharedPreferences {
    private static AppConfigSharedPreferences instance;

    private static SharedPreferences sharedPreferences;
    //当前选择的货币
    private static String nowCurrency = "BTC";
    //app的配置信息
    private static String appConfig = "{}";
    private static String version = "";
    private static boolean isGGRe = false;

    /**
     * Creates the instance and opens the file on the first call only; later calls return the same
     * object and ignore their context argument.
     */
    public static AppConfigSharedPreferences getSharedPreferences(Context context) {
        if (instance == null) {
            instance = new AppConfigSharedPreferences();
            sharedPreferences = context.getSharedPreferences("bbj_time", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Writes three timestamps through one editor so they are persisted together by a single apply;
     * lastShowZjDialog is left untouched.
     */
    public void save(long lastCheckAppConfig, long lastShowCouponImg, long lastShowCouponDialog) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastCheckAppConfig", lastCheckAppConfig);
        editor.putLong("lastShowCouponImg", lastShowCouponImg);
        editor.putLong("lastShowCouponDialog", lastShowCouponDialog);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getData already sees the new times.
        editor.apply();
    }

    /**
     * 记录更新时间
     *
     * @param lastCheckAppConfig
     */
    public void saveLastCheckAppConfig(long lastCheckAppConfig) {
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putLong("lastCheckAppConfig", lastCheckAppConfig);
        editor.apply();
    }

    /**
     * 记录上次展示优惠券
     *
     * @param lastShowCouponImg
     */
    public void saveLastShowCouponImg(long lastShowCouponImg) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastShowCouponImg", lastShowCouponImg);
        editor.apply();
    }

    /**
     * 记录上次展示优惠券Dialog
     *
     * @param lastShowCouponDialog
     */
    public void saveLastShowCouponDialog(long lastShowCouponDialog) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastShowCouponDialog", lastShowCouponDialog);
        editor.apply();
    }

    /**
     * 记录上次展示Zj Dialog
     *
     * @param lastShowZjDialog
     */
    public void saveLastShowZjDialog(long lastShowZjDialog) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastShowZjDialog", lastShowZjDialog);
        editor.apply();
    }

    public void setGGRe(boolean boolea) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isGGRe", boolea);
        editor.apply();
    }

    /**
     * 记录是否设置了资金密码
     * @param hasPwd
     */
    public void setHasPwd(boolean hasPwd) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("hasPwd", hasPwd);
        editor.apply();
    }

    /**
     * 设置当前币种
     *
     * @param bb
     */
    public void setNowCurrency(String bb) {
        // Null or empty codes are dropped, so this setter never empties the stored currency.
        if (TextUtils.isEmpty(bb)) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nowCurrency", bb);
        editor.apply();
    }

    /**
     * 获取版本信息
     */
    public String getVersion() {
        return sharedPreferences.getString("version", "");
    }


    /**
     * 记录当前版本信息
     *
     * @param version
     */
    public void setVersion(String version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("version", version);
        editor.apply();
    }


    /**
     * 得到当前币种
     */
    public String getNowCurrency() {
        // Falls back to BTC both when the key is absent and when an empty string was stored.
        String str = sharedPreferences.getString("nowCurrency","BTC");
        if (TextUtils.isEmpty(str)) str = "BTC";
        return str;
    }


    /**
     * Removes every key, including currency, config, version and both flags, so later reads return
     * their defaults.
     */
    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, unlike the other setters' apply, so the file is already
        // empty when clear returns.
        editor.commit();
    }

    /**
     * Builds a fresh TimeModel from the four stored times; any time never saved reads as 0.
     */
    public TimeModel getData() {
        TimeModel timeModel = new TimeModel();
        timeModel.lastCheckAppConfig = sharedPreferences.getLong("lastCheckAppConfig", 0);
        timeModel.lastShowCouponImg = sharedPreferences.getLong("lastShowCouponImg", 0);
        timeModel.lastShowCouponDialog = sharedPreferences.getLong("lastShowCouponDialog", 0);
        timeModel.lastShowZjDialog = sharedPreferences.getLong("lastShowZjDialog", 0);
        return timeModel;
    }

    /**
     * 保存配置文件
     *
     * @param str
     */
    public void setAppConfig(String str) {
        // Empty input is ignored, keeping the previous config.
        if (TextUtils.isEmpty(str)) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appConfig", str);
        editor.apply();

    }

    /**
     * 获得配置文件
     */
    public String getAppConfig() {
        // Returns the empty JSON object text when nothing usable is stored.
        String str = sharedPreferences.getString("appConfig", "{}");
        if (TextUtils.isEmpty(str)) str = "{}";
        return str;
    }

    public boolean isGGRe() {
        return sharedPreferences.getBoolean("isGGRe", false);
    }
    /**
     * 判断是否设置了资金密码
     */
    public boolean getHasPwd(){
        return sharedPreferences.getBoolean("hasPwd",false);
    }





}
