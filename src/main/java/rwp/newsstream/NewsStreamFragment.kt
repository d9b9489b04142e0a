/*
 * Shows three news lists in a paged view with a tab strip and remembers which tab was last chosen
 * between launches. initView builds the pager from the lazily created fragment list, attaches the
 * tab and page listeners, binds the tabs to the pager and then restores the saved tab. Selecting a
 * tab stores its position, makes its label bold and, for the last tab, also colours the separate
 * tv_zd_label. onDestroy detaches both listeners.
 */
package rwp.newsstream

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.view.gone
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.orhanobut.hawk.Hawk
import rwp.fund.internal.fragment.NormalNewsFragement
import rwp.fund.internal.fragment.PupilFragement
import rwp.newsstream.widget.NoTouchScrollViewPager
import rwp.newsstream.widget.SimpleFragmentPagerAdapter
import rwp.user.export.UserService
import rwp.user.export.get

@Route(path = "/newsstream/index")
class NewsStreamFragment : BaseFragment() {
    
    companion object {
        
        // Its own key: ChartFragment keeps its last tab under "SP_LAST_SHOW_INDEX".
        const val SP_LAST_SHOW_INDEX = "SP_NEWS_LAST_SHOW_INDEX"
        
        const val DEFAULT_CANDLE_COUNT = 180
        
        const val DEFAULT_TIME_SHARE_COUNT = 720
    }
    
    private val landscape: Boolean by lazy { arguments?.getBoolean("landscape", false) ?: false }
    
    /**
     * Titles pair with fragments by index, so the two must stay in the same order.
     */
    private val titles = arrayOf("多空观点", "快讯", "资讯")
    
    override fun getLayoutId() = R.layout.fragment_newsstream
    
    override fun lazyload() {}
    
    override fun initView() {
        super.initView()
        UserService.get().user
        // With three pages and a limit of three, the pager keeps every page alive once created.
        requireView().findViewById<NoTouchScrollViewPager>(R.id.news_view_pager).offscreenPageLimit = fragments.size
        requireView().findViewById<NoTouchScrollViewPager>(R.id.news_view_pager).adapter = SimpleFragmentPagerAdapter(childFragmentManager, fragments.toTypedArray<Fragment>(), titles)
        requireView().findViewById<NoTouchScrollViewPager>(R.id.news_view_pager).addOnPageChangeListener(onPageChangeListener)
        // Hawk keeps the last selected tab across launches; 0 is the first tab when nothing was
        // stored. It is read before setupWithViewPager, whose first tab selection stores 0.
        val lastShowIndex = Hawk.get(SP_LAST_SHOW_INDEX, 0)
        // Attached before setupWithViewPager so the tabs it creates, and the first one it selects,
        // already go through this listener.
        requireView().findViewById<TabLayout>(R.id.news_tab_layout).addOnTabSelectedListener(tabSelectedListener)
        requireView().findViewById<TabLayout>(R.id.news_tab_layout).setupWithViewPager(requireView().findViewById(R.id.news_view_pager))
        // The news_tab_zd row acts as a shortcut to the last tab, position 2 with three fragments.
        requireView().findViewById<LinearLayout>(R.id.news_tab_zd).setOnClickListener(object : View.OnClickListener {
            
            override fun onClick(v: View) {
                requireView().findViewById<TabLayout>(R.id.news_tab_layout).getTabAt(fragments.size - 1)?.select()
            }
        })
        
        // A stale index at or past fragments.size is ignored, so the first tab stays shown.
        if (lastShowIndex < fragments.size) {
            // Selecting here runs onTabSelected again, so the index is stored back and the
            // previously selected tab is unselected.
            requireView().findViewById<TabLayout>(R.id.news_tab_layout).getTabAt(lastShowIndex)?.select()
        }
    }
    
    fun onProfitLossSettingChanged() {}
    
    /**
     * List order fixes tab positions: index 0 is PupilFragement with type 0, 1 is FastNewsFragment
     * with type 5, 2 is NormalNewsFragement with type 3. Built once per fragment instance, so the
     * pager, tab click and listeners all share the same objects.
     */
    private val fragments: List<BaseFragment> by lazy {
        listOf<BaseFragment>(PupilFragement().apply {
            arguments = Bundle().apply { putInt("type", 0) }
        }, FastNewsFragment().apply {
            arguments = Bundle().apply { putInt("type", 5) }
        }, NormalNewsFragement().apply {
            arguments = Bundle().apply { putInt("type", 3) }
        }).onEach { }
    }
    
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Reselecting repeats the selection work, so the position is stored again and the
            // custom view is ensured.
            onTabSelected(tab)
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT_BOLD
        }
        
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // Only the last tab drives tv_zd_label, so leaving it restores the unselected colour.
            if (tab?.position == fragments.size - 1) {
                requireView().findViewById<TextView>(R.id.tv_zd_label)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.chart_tab_unselected))
            }
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT
        }
        
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Each tab gets its custom layout on its first selection; tabs never selected have
            // none, so the typeface calls on them do nothing.
            if (tab?.customView == null) {
                tab?.setCustomView(R.layout.custom_tab_layout_text)
            }
            tab?.run {
                // Stored on every selection, including the one made while restoring, so the next
                // launch reads the latest tab.
                Hawk.put(SP_LAST_SHOW_INDEX, tab.position)
                if (tab.position == fragments.size - 1) {
                    requireView().findViewById<TextView>(R.id.tv_zd_label)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.chart_tab_selected))
                }
            }
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT_BOLD
        }
    }
    
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        
        // Runs for swipes and tab taps alike, since setupWithViewPager moves the pager when a tab
        // is selected.
        override fun onPageSelected(position: Int) {
            requireView().findViewById<View>(R.id.chart_highlight_marker_view).gone()
        }
    }
    
    override fun onDestroy() {
        // Uses view with safe calls because the view may already be gone here, where requireView
        // would throw; the same listener objects are removed that were added.
        view?.findViewById<TabLayout>(R.id.news_tab_layout)?.removeOnTabSelectedListener(tabSelectedListener)
        view?.findViewById<NoTouchScrollViewPager>(R.id.news_view_pager)?.removeOnPageChangeListener(onPageChangeListener)
        
        super.onDestroy()
    }
    
}
