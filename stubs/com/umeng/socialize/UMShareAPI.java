/* Plain stand-in for the UMeng share SDK (com.umeng.socialize): only the members that the app calls. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Shares here finish without leaving the app (there is no other app to share to), so there is
 * never a pending share for an activity result to complete.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
