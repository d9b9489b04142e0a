/* Stand-in for UpdateAppManager (com.vector.update_app): only the members that the app calls. */
package com.vector.update_app;

import java.io.Serializable;

/**
 * What the update JSON says. The field names are the JSON keys, so Gson reads the same document:
 * update ("Yes" or "No"), new_version, apk_file_url, update_log, target_size, constraint.
 */
public class UpdateAppBean implements Serializable {

    private String update;
    private String new_version;
    private String apk_file_url;
    private String update_log;
    private String target_size;
    private boolean constraint;

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public String getNewVersion() {
        return new_version;
    }

    public void setNewVersion(String newVersion) {
        this.new_version = newVersion;
    }

    public String getApkFileUrl() {
        return apk_file_url;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apk_file_url = apkFileUrl;
    }

    public String getUpdateLog() {
        return update_log;
    }

    public void setUpdateLog(String updateLog) {
        this.update_log = updateLog;
    }

    public String getTargetSize() {
        return target_size;
    }

    public void setTargetSize(String targetSize) {
        this.target_size = targetSize;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }
}
