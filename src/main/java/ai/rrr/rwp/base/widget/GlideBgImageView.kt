/*
 * Sends the ImageView image setters to the background instead. A bitmap, drawable or resource set
 * as the image is drawn as the view's background, filling the view's bounds regardless of
 * scaleType.
 */
package ai.rrr.rwp.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class GlideBgImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * A null bitmap is still wrapped in a BitmapDrawable.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        super.setBackground(BitmapDrawable(resources, bm))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setBackground(drawable)
    }

    override fun setImageResource(resId: Int) {
        super.setBackgroundResource(resId)
    }

}
