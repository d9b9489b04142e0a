package ai.rrr.rwp.chart.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * Pages a fixed array of Fragment instances with matching titles. Titles are read at the same
 * position, so the array needs at least as many items as fragments.
 */
class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    private val fragments: Array<Fragment>,
    private val titles: Array<String>
) : FragmentStatePagerAdapter(fm) {


    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
