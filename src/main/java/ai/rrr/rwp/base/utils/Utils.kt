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

/**
 * Compares two version names part by part as numbers, reading the leading digits of each
 * dot-separated part and 0 for a missing one: "1.10.0" is above "1.9.0", and "1.2" equals "1.2.0".
 */
fun compareVersionNames(a: String, b: String): Int {
    val pa = a.split(".")
    val pb = b.split(".")
    for (i in 0 until maxOf(pa.size, pb.size)) {
        val x = pa.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
        val y = pb.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
        if (x != y) return x.compareTo(y)
    }
    return 0
}
