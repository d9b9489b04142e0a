/* Stand-in for OkGo 3 (com.lzy.okgo): only the members that the app calls. */
package com.lzy.okgo.callback;

/** Gives the response body as a string. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }
}
