/* Stand-in for OkGo 3 (com.lzy.okgo): only the members that the app calls. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * A request being built. execute runs it on OkHttp; the callback's convertResponse runs on
 * OkHttp's thread, and onStart, onSuccess or onError, and onFinish on the main thread.
 */
public abstract class Request<T, R extends Request> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request generateRequest();

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        final okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> {
                callback.onStart(this);
                callback.onError(Response.error(e, null));
                callback.onFinish();
            });
            return;
        }
        mainHandler.post(() -> callback.onStart(this));
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    // Any status outside 200 to 299 becomes an error in this stub; OkGo 3 sends
                    // only 404 and codes of 500 or more to onError and passes other codes on to
                    // convertResponse.
                    if (!raw.isSuccessful()) {
                        deliver(Response.<T>error(new IOException("HTTP " + raw.code()), raw));
                        return;
                    }
                    deliver(Response.success(callback.convertResponse(raw), raw));
                } catch (Throwable t) {
                    deliver(Response.<T>error(t, raw));
                } finally {
                    raw.close();
                }
            }

            private void deliver(final Response<T> response) {
                mainHandler.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
