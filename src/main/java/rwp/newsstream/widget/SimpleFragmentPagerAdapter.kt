/*
 * Adapts fixed fragment and title arrays, so position n maps to fragments[n] and titles[n]. The
 * page count comes from the fragments array alone, so titles must be at least as long or
 * getPageTitle throws.
 */
package rwp.newsstream.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class SimpleFragmentPagerAdapter(fm: FragmentManager,
                                 private val fragments: Array<Fragment>,
                                 private val titles: Array<String>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
