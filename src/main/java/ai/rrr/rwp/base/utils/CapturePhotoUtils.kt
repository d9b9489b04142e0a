package ai.rrr.rwp.base.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore

object CapturePhotoUtils {

    /**
     * Saves [source] as a JPEG in the system gallery (MediaStore), with [title] and [description]
     * and the current time as the date added and taken, so it sorts with recent photos. Returns
     * the new image's content URI as a string, or null when it could not be stored (no bitmap, no
     * storage permission, a failed write); a row already inserted is then removed.
     */
    @JvmStatic
    fun insertImage(cr: ContentResolver, source: Bitmap?, title: String?, description: String?): String? {
        val now = System.currentTimeMillis()
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title)
        values.put(MediaStore.Images.Media.DESCRIPTION, description)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000)
        values.put(MediaStore.Images.Media.DATE_TAKEN, now)

        val url = try {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            null
        } ?: return null
        return try {
            cr.openOutputStream(url)!!.use { source!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            url.toString()
        } catch (e: Exception) {
            cr.delete(url, null, null)
            null
        }
    }
}
