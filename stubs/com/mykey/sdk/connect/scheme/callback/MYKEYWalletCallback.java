/* Plain stand-in for the MYKEY wallet SDK (com.mykey.sdk): only the members that the app calls. */
package com.mykey.sdk.connect.scheme.callback;

/** Told how a wallet request ended; onSuccess gets the result as JSON text. */
public interface MYKEYWalletCallback {
    void onSuccess(String result);

    void onError(String error);

    void onCancel();
}
