/* Stand-in for the FloatBall library (com.huxq17.floatball.libarary): only the members that the app calls. */
package com.huxq17.floatball.libarary.permission;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/** An invisible activity that opens the overlay permission page and closes when the user comes back. */
public class PermissionActivity extends Activity {

    private static final int REQUEST_OVERLAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if (savedInstanceState != null) {
            return;
        }
        if (new FloatPermissionManager().checkPermission(this)) {
            finish();
        } else {
            startActivityForResult(FloatPermissionManager.permissionIntent(this), REQUEST_OVERLAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
