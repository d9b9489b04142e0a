/* Stand-in for UpdateAppManager (com.vector.update_app): only the members that the app calls. */
package com.vector.update_app;

import org.json.JSONException;
import org.json.JSONObject;

/** The steps of an update check; each can be overridden. */
public class UpdateCallback {

    /** Reads the update JSON (keys as in UpdateAppBean). */
    protected UpdateAppBean parseJson(String json) {
        UpdateAppBean bean = new UpdateAppBean();
        try {
            JSONObject o = new JSONObject(json);
            bean.setUpdate(o.optString("update"));
            bean.setNewVersion(o.optString("new_version"));
            bean.setApkFileUrl(o.optString("apk_file_url"));
            bean.setUpdateLog(o.optString("update_log"));
            bean.setTargetSize(o.optString("target_size"));
            bean.setConstraint(o.optBoolean("constraint"));
        } catch (JSONException | NullPointerException e) {
            bean.setUpdate("No");
        }
        return bean;
    }

    /** There is a new version: offers it in the manager's dialog. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialog(updateApp);
    }

    /** Before the update JSON is asked for. */
    protected void onBefore() {
    }

    /** After the update JSON has come, or failed to come. */
    protected void onAfter() {
    }

    /** No new version, or the check failed (with the reason). */
    protected void noNewApp(String error) {
    }
}
