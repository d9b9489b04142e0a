/* Stand-in for UpdateAppManager (com.vector.update_app): only the members that the app calls. */
package com.vector.update_app;

import java.io.File;
import java.util.Map;

/** The HTTP work that the update manager hands to the app. */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {

        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {

        void onProgress(float progress, long totalSize);

        void onResponse(File file);

        void onError(String error);

        void onBefore();
    }
}
