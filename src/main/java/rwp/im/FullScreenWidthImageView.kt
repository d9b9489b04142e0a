/*
 * Replaces every non-null drawable with a bitmap scaled to the full screen width, keeping its
 * aspect ratio. A null drawable clears the image.
 */
package rwp.im

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils

class FullScreenWidthImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable == null) {
            super.setImageDrawable(null)
        } else {
            val bm = drawableToBitmap(drawable)
            val viewWidth = ScreenUtils.getScreenWidth()
            // Height scales with integer math. For example, a 200x100 bitmap on a 1080-pixel-wide
            // screen becomes 1080x540.
            val newBitmap = Bitmap.createScaledBitmap(bm, viewWidth, bm.height * viewWidth / bm.width, true)
            super.setImageDrawable(BitmapDrawable(resources, newBitmap))
        }
    }
}
