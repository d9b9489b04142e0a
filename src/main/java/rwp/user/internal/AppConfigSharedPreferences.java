/*
 * Stores app settings and timestamps in a private preferences file called "bbj_time", through one
 * shared instance. getSharedPreferences must run first, because every other method uses the
 * preferences handle it opens. Setters write through an editor, and getters read back with fixed
 * defaults.
 */
package rwp.user.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppConfigSharedPreferences {
    private static SharedPreferences sharedPreferences;
    private static AppConfigSharedPreferences instance;
    private static String nowCurrency="BTC";
    private static String appConfig="{}";
    private static String version="";
    private static boolean isGGRe=false;
    private static boolean isFirstPartner=true;
    /**
     * Only the first call's context opens the file. Later calls return the same instance and
     * ignore their context.
     */
    public static AppConfigSharedPreferences getSharedPreferences(Context context) {
        if(instance==null){
            instance=new AppConfigSharedPreferences();
            sharedPreferences=context.getSharedPreferences("bbj_time",Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Writes all three timestamps through one editor and one apply, so they become visible
     * together. apply updates memory at once and writes to disk in the background.
     */
    public void save(long lastCheckAppConfig, long lastShowCouponImg, long lastShowCouponDialog){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putLong("lastCheckAppConfig",lastCheckAppConfig);
        ed.putLong("lastShowCouponImg",lastShowCouponImg);
        ed.putLong("lastShowCouponDialog",lastShowCouponDialog);
        ed.apply();
    }

    /**
     * Writes any key. Using a key that other methods read as a long or boolean makes those getters
     * throw ClassCastException.
     */
    public void save(String key ,String value){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putString(key,value);
        ed.apply();
    }

    public void saveLastCheckAppConfig(long lastCheckAppConfig){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putLong("lastCheckAppConfig",lastCheckAppConfig);
        ed.apply();
    }
    public void saveLastShowCouponImg(long lastShowCouponImg){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putLong("lastShowCouponImg",lastShowCouponImg);
        ed.apply();
    }

    public void saveLastShowCouponDialog(long lastShowCouponDialog){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putLong("lastShowCouponDialog",lastShowCouponDialog);
        ed.apply();
    }

    public void saveLastShowZjDialog(long lastShowZjDialog){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putLong("lastShowZjDialog",lastShowZjDialog);
        ed.apply();
    }

    public void setGGRe(boolean isGGRe){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putBoolean("isGGRe",isGGRe);
        ed.apply();
    }

    public void setHasPwd(boolean hasPwd){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putBoolean("hasPwd",hasPwd);
        ed.apply();
    }

    /**
     * Null or empty values are skipped, so the stored currency is kept.
     */
    public void setNowCurrency(String nowCurrency){
        if(TextUtils.isEmpty(nowCurrency)){
            return;
        }
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putString("nowCurrency",nowCurrency);
        ed.apply();
    }
    /**
     * Returns "BTC" when the key is absent. It also returns "BTC" when an empty string was stored,
     * for example through save(key, value).
     */
    public String getNowCurrency(){
        String val=sharedPreferences.getString("nowCurrency","BTC");
        if(TextUtils.isEmpty(val)){
            val="BTC";
        }
        return val;
    }
    public void setAppConfig(String appConfig){
        if(TextUtils.isEmpty(appConfig)){
            return;
        }
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putString("appConfig",appConfig);
        ed.apply();
    }
    /**
     * Falls back to the empty JSON object "{}" when the value is absent or empty, the same way
     * getNowCurrency does.
     */
    public String getAppConfig(){
        String val= sharedPreferences.getString("appConfig","{}");
        if(TextUtils.isEmpty(val)){
            val="{}";
        }
        return val;
    }
    /**
     * Returns "" until setVersion has stored a value.
     */
    public String getVersion(){
        return sharedPreferences.getString("version","");
    }
    public void setVersion(String s){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putString("version",s);
        ed.apply();
    }
    public void setFirstPartner(boolean isFirstPartner){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.putBoolean("isFirstPartner",isFirstPartner);
        ed.apply();
    }
    /**
     * Removes every key in the file, not just the ones this class writes. It uses commit, which
     * writes synchronously, so the file is empty on return.
     */
    public  void  clear(){
        SharedPreferences.Editor ed= sharedPreferences.edit();
        ed.clear();
        ed.commit();
    }
    /**
     * Defaults to true while setFirstPartner has never been called.
     */
    public boolean isFirstPartner(){
        return sharedPreferences.getBoolean("isFirstPartner",true);
    }
    public boolean isGGRe(){
        return sharedPreferences.getBoolean("isGGRe",false);
    }
    public boolean getHasPwd(){
        return sharedPreferences.getBoolean("hasPwd",false);
    }
    /**
     * Reads any string key, usually one written by save(key, value). Returns "" when the key is
     * absent.
     */
    public String getH5Value(String key){
        return sharedPreferences.getString(key,"");
    }
}
