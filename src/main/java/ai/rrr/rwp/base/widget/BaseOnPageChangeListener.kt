package ai.rrr.rwp.base.widget

import android.support.v4.view.ViewPager

/**
 * No-op OnPageChangeListener so subclasses override only the callbacks they need.
 */
open class BaseOnPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}
}
