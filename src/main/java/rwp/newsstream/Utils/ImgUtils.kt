package rwp.newsstream.Utils

import android.content.Context
import android.graphics.Bitmap

object ImgUtils {

    /**
     * Saves the bitmap to the gallery through the app-wide ai.rrr.rwp.base.utils.ImgUtils.
     */
    @JvmStatic
    fun saveImageToGallery(context: Context, bitmap: Bitmap) {
        ai.rrr.rwp.base.utils.ImgUtils.saveImageToGallery(context, bitmap)
    }
}
