package ai.rrr.rwp.base.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File

/**
 * True when a marker file named after the package exists in the root of external storage.
 */
fun Context.isTongCustomApp(): Boolean {
    val file = File(Environment.getExternalStorageDirectory(), packageName + "_tong_debug_tag")
    Log.d("utils", file.absolutePath)
    return file.exists()
}

/**
 * Returns false if the marker file already exists.
 */
fun Context.addTongCustomAppTag(): Boolean = File(
    Environment.getExternalStorageDirectory(),
    packageName + "_tong_debug_tag"
).createNewFile()

/**
 * Returns false when there was no marker file to delete.
 */
fun Context.removeTongCustomAppTag(): Boolean = File(
    Environment.getExternalStorageDirectory(),
    packageName + "_tong_debug_tag"
).delete()
