package ai.rrr.rwp.ui.activity

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.ActivityCompat

/**
 * Asks the system for the permissions named in the "permissions" extra (a push SDK reports what it
 * lacks through a receiver, which can't ask by itself), and closes once the user has answered.
 */
class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra("permissions")
        if (permissions.isNullOrEmpty()) finish() else ActivityCompat.requestPermissions(this, permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        finish()
    }
}
