/*
 * Hosts ten chart pages in a ViewPager tied to a TabLayout: a time-share chart, eight
 * KLineChartFragment intervals, and a last ZDKLineChartFragment page. The page list is built
 * lazily, and every page gets a value-selected listener that drives the single
 * chart_highlight_marker_view owned here. Tab events call onSelected or onUnselected on the page
 * at the same index, switch the tab text between bold and normal, recolour tv_zd_label for the
 * last tab, and store the index in Hawk so initView can restore it. Order data is routed only to
 * time-share pages whose period is 1.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.charts.LineChartOnValueSelectedListener
import ai.rrr.rwp.chart.widget.SimpleFragmentPagerAdapter
import ai.rrr.rwp.http.bean.GuessHistoryItemModel
import ai.rrr.rwp.socket.model.Order
import rwp.user.export.UserService
import rwp.user.export.get

import android.graphics.Typeface
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.widget.TextView

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.chart_fragment_chart.*

class ChartFragment : BaseFragment() {

    companion object {
        const val SP_LAST_SHOW_INDEX = "SP_LAST_SHOW_INDEX"
        /**
         * Evaluates to 720 and is passed as "count" to the time-share page only; the KLine pages
         * use DEFAULT_CANDLE_COUNT instead.
         */
        const val DEFAULT_TIME_SHARE_COUNT = 12 * 60
        const val DEFAULT_CANDLE_COUNT = 180
    }

    // Read once from the arguments. It is false when there are no arguments or no "landscape" key,
    // and is then handed to every page and to the marker view.
    private val landscape by lazy {
        arguments?.getBoolean("landscape", false) ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.chart_fragment_chart
    }

    override fun initView() {
        super.initView()
        UserService.get().user

        chart_view_pager.apply {
            // This is the first access to the lazy fragments list, so it builds it. A limit of 10
            // keeps every page alive while the user switches tabs.
            offscreenPageLimit = this@ChartFragment.fragments.size
        }
        // Titles and fragments must line up by index. The last title is empty; chart_tab_zd
        // selects that tab, and tv_zd_label's colour follows its selection.
        val adapter = SimpleFragmentPagerAdapter(childFragmentManager, fragments.toTypedArray<Fragment>(), titles)
        chart_view_pager.adapter = adapter
        chart_view_pager.addOnPageChangeListener(onPageChangeListener)

        // restore the tab that was shown last time; read before setupWithViewPager, whose first tab
        // selection reaches the listener, which stores 0
        val lastShowIndex = Hawk.get(SP_LAST_SHOW_INDEX, 0)
        // Registered before setupWithViewPager so that the automatic first selection also installs
        // the custom tab view and calls onSelected on page 0.
        chart_tab_layout.addOnTabSelectedListener(tabSelectedListener)
        chart_tab_layout.setupWithViewPager(chart_view_pager)

        // Does the same as showZdTab, because size - 1 equals lastIndex.
        chart_tab_zd.setOnClickListener {
            chart_tab_layout.getTabAt(fragments.size - 1)?.select()
        }

        // A stored index can outlive a shorter tab list, so it is bounds-checked before use. With
        // ten charts, a saved 10 or higher is ignored and the default tab stays.
        if (lastShowIndex < fragments.size) {
            chart_tab_layout.getTabAt(lastShowIndex)?.select()
        }
    }

    // The type check alone is not enough: page 1 also has period 1 but is a KLineChartFragment, so
    // in this list only page 0 receives the order, including a null one.
    fun setOrder(order: Order?) {
        fragments.forEachIndexed { index, fragment ->
            if (fragment is TimeShareChartFragment && fragment.period == 1) {
                fragment.setOrder(order)
            }
        }
    }

    // return@run leaves on the first matching page and gives its order. If no page matches, the
    // run block ends with null.
    fun getOrder() = fragments.run {
        fragments.forEachIndexed { index, fragment ->
            if (fragment is TimeShareChartFragment && fragment.period == 1) {
                return@run fragment.getOrder()
            }
        }
        null
    }

    // Uses the same routing as setOrder, so only page 0 gets the up/down list, including a null
    // one.
    fun setUpDownOrder(order: ArrayList<GuessHistoryItemModel>?) {
        fragments.forEachIndexed { index, fragment ->
            if (fragment is TimeShareChartFragment && fragment.period == 1) {
                fragment.setUpDownOrder(order)
            }
        }
    }

    fun onProfitLossSettingChanged() {
    }

    fun showZdTab() {
        chart_tab_layout.getTabAt(fragments.lastIndex)?.select()
    }

    // Safe calls are used because the synthetic view lookups can be null once the fragment's view
    // has been destroyed.
    override fun onDestroy() {
        chart_tab_layout?.removeOnTabSelectedListener(tabSelectedListener)
        chart_view_pager?.removeOnPageChangeListener(onPageChangeListener)
        super.onDestroy()
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // Any highlight belongs to the chart of the page being left, so the shared marker is
            // hidden on every page change.
            chart_highlight_marker_view.gone()
        }
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        // Reselecting repeats the whole selection path, so the index is stored again and the
        // page's onSelected runs a second time.
        override fun onTabReselected(tab: TabLayout.Tab?) {
            onTabSelected(tab)
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                typeface = Typeface.DEFAULT_BOLD
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.apply {
                // Positions are used directly as list indices, so the tab count must never exceed
                // the number of fragments.
                if (position == fragments.size - 1) {
                    tv_zd_label?.setTextColor(ContextCompat.getColor(context, R.color.chart_tab_unselected))
                }
                fragments[position].onUnselected()
            }
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                typeface = Typeface.DEFAULT
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            var view = tab?.customView
            // A tab has no custom view until its first selection. Inflating custom_tab_layout_text
            // here gives the text1 lookups below a TextView to bold or unbold. For example, the
            // first selection of tab 3 inflates its view, stores 3 and calls
            // fragments[3].onSelected().
            if (view == null) {
                tab?.apply {
                    setCustomView(R.layout.custom_tab_layout_text)
                }
            }
            tab?.apply {
                // This runs for every selection, including the automatic one from
                // setupWithViewPager, which is why initView reads the stored value first.
                Hawk.put(SP_LAST_SHOW_INDEX, tab.position)
                fragments[position].onSelected()
                if (position == fragments.size - 1) {
                    tv_zd_label?.setTextColor(ContextCompat.getColor(context, R.color.chart_tab_selected))
                }
            }
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                typeface = Typeface.DEFAULT_BOLD
            }
        }
    }

    // There are ten entries, one per fragment in the same order.
    private val titles = arrayOf(
        "分时", "1分钟", "5分钟", "15分钟", "30分钟", "60分钟",
        "日线", "周线", "月线", ""
    )

    // Every page gets "landscape". The KLine pages also get "count", "ktype" and "period", while
    // the last page gets only "landscape". Daily, weekly and monthly pages use periods 1, 7 and
    // 30.
    private val fragments by lazy {
        listOf<ChartComponentFragment>(
            TimeShareChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_TIME_SHARE_COUNT)
                putInt("period", 1)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "1")
                putInt("period", 1)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "5")
                putInt("period", 5)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "15")
                putInt("period", 15)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "30")
                putInt("period", 30)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "60")
                putInt("period", 60)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "day")
                putInt("period", 1)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "week")
                putInt("period", 7)
            },
            KLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
                putInt("count", DEFAULT_CANDLE_COUNT)
                putString("ktype", "month")
                putInt("period", 30)
            },
            ZDKLineChartFragment().applyArguments {
                putBoolean("landscape", landscape)
            }
        ).also { fragments ->
            fragments.forEach {
                // Each page gets its own listener, but all of them write to the one marker view
                // held by this fragment.
                it.setOnChartValueSelectedListener(object : LineChartOnValueSelectedListener() {
                    override fun onValueSelected(e: Entry?, h: Highlight?) {
                        // The marker is shown even when e or h is null; its content is only
                        // updated when both are present.
                        chart_highlight_marker_view.show()
                        if (e != null && h != null) {
                            chart_highlight_marker_view.setHighlight(landscape, e, h)
                        }
                    }

                    override fun onCeyiceValueSelected(
                        e1: Entry?,
                        h1: Highlight?,
                        e2: Entry?,
                        h2: Highlight?
                    ) {
                        chart_highlight_marker_view.show()
                        // The marker is updated only when all four values are non-null; otherwise
                        // it shows whatever it held before.
                        if (e1 != null && h1 != null && e2 != null && h2 != null) {
                            chart_highlight_marker_view.setCeyiceHighlights(landscape, e1, h1, e2, h2)
                        }
                    }

                    override fun onNothingSelected() {
                        // Hides the marker that the two selection callbacks above showed.
                        chart_highlight_marker_view.gone()
                    }
                })
            }
        }
    }
}
