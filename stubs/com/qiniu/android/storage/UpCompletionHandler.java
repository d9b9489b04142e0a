/* Stand-in for the Qiniu upload SDK (com.qiniu.android): only the members that the app calls. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Called on the main thread when an upload ends; response is the server's answer, or null. */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
