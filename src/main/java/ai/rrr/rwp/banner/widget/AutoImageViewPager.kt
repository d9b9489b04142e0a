package ai.rrr.rwp.banner.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Banner pager: one page per image url, loaded with Glide, turning to the next page every few
 * seconds and back to the first after the last. Turning pauses while a finger is on the pager and
 * while it is off screen. A tap on a page reports the page's position.
 */
class AutoImageViewPager : ViewPager {

    interface OnItemClickListener {
        fun onItemClick(autoImageViewPager: AutoImageViewPager, i: Int)
    }

    private var imageUrls: List<String> = emptyList()

    private var itemClickListener: OnItemClickListener? = null

    private val turnPage = object : Runnable {
        override fun run() {
            if (imageUrls.size > 1) {
                currentItem = (currentItem + 1) % imageUrls.size
            }
            postDelayed(this, INTERVAL_MS)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Shows these images from the first, replacing the ones before.
     */
    fun setImageUrls(urls: List<String>) {
        imageUrls = ArrayList(urls)
        adapter = ImageAdapter()
        startTurning()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    private fun startTurning() {
        removeCallbacks(turnPage)
        postDelayed(turnPage, INTERVAL_MS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTurning()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(turnPage)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startTurning()
        }
        return super.dispatchTouchEvent(ev)
    }

    private inner class ImageAdapter : PagerAdapter() {

        override fun getCount(): Int = imageUrls.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setOnClickListener { itemClickListener?.onItemClick(this@AutoImageViewPager, position) }
            Glide.with(image).load(imageUrls[position]).into(image)
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    private companion object {
        const val INTERVAL_MS = 3000L
    }
}
