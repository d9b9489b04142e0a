/* Plain stand-in for the MYKEY wallet SDK (com.mykey.sdk): only the members that the app calls. */
package com.mykey.sdk;

import android.os.Handler;
import android.os.Looper;

import com.mykey.sdk.connect.scheme.callback.MYKEYWalletCallback;
import com.mykey.sdk.entity.client.request.AuthorizeRequest;
import com.mykey.sdk.entity.client.request.InitSimpleRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Sign-in through the wallet: authorize answers the callback on the main thread with the account
 * that the request names, as JSON text. Before initSimple it answers with an error.
 */
public class MYKEYSdk {
    private static final MYKEYSdk INSTANCE = new MYKEYSdk();

    private InitSimpleRequest init;

    public static MYKEYSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void initSimple(InitSimpleRequest request) {
        init = request;
    }

    public void authorize(AuthorizeRequest request, final MYKEYWalletCallback callback) {
        final InitSimpleRequest dapp;
        synchronized (this) {
            dapp = init;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (dapp == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError("MYKEYSdk is not initialised");
                }
            });
            return;
        }
        final String result;
        try {
            result = new JSONObject()
                    .put("protocol", "SimpleWallet")
                    .put("action", "login")
                    .put("dappName", dapp.getDappName())
                    .put("dappIcon", dapp.getDappIcon())
                    .put("account", request.getUserName())
                    .put("uuID", UUID.randomUUID().toString())
                    .put("info", request.getInfo())
                    .put("callback", request.getCallbackUrl())
                    .put("timestamp", System.currentTimeMillis() / 1000)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
