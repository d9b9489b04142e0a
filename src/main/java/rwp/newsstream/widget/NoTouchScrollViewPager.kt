/*
 * Gives a ViewPager that ignores all touch input, so pages change only from code, and that jumps
 * between pages without the scroll animation.
 */
package rwp.newsstream.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class NoTouchScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * 忽略触摸事件，禁止通过滑动切换页面
     *
     * @return false 不处理此事件
     */
    override fun onTouchEvent(ev: MotionEvent) = false

    /**
     * Never intercepting lets child views keep receiving touches while the pager itself never
     * claims a swipe.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = false

    /**
     * 切换页面时不使用滑动动画
     *
     * @param item 要切换的下标
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
