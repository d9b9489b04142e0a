/*
 * Combines a main K-line chart with a set of indicator sub-charts, of which at most one is visible
 * and only in landscape. Every data call updates the main chart and a local copy in klines; in
 * landscape it then feeds the same lines to the sub-chart for currentQuotaType and posts a gesture
 * sync between the two. Sub-charts and their tabs are built once, on the first lookup made in
 * landscape, and each tab and view is tagged with its QuotaType so lookups match by tag. Highlight
 * changes are mirrored in both directions, and whether the sub-chart area is expanded is stored in
 * Hawk under SP_QUOTA_VIEW_SHOWING.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.isShowing
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.interfaces.MainChartView
import ai.rrr.rwp.chart.interfaces.MainKLinesContainer
import ai.rrr.rwp.chart.listener.LogOnValueSelectedListener
import ai.rrr.rwp.chart.utils.getFirstHighlightEnabledDataSetIndex
import ai.rrr.rwp.chart.utils.indexSignal
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.chart.utils.replace
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.CoupleChartGestureListener
import ai.rrr.rwp.chart.widget.QuotaType
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote

import android.content.Context
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.orhanobut.hawk.Hawk

import kotlin.jvm.JvmOverloads

/**
 * 将主K线图和副图组合起来，同时根据横竖屏决定显示
 */
abstract class MainAndQuotaChart @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), MainKLinesContainer, MainChartView {

    /**
     * Local copy of the loaded K-lines, oldest first: load-more prepends and increments append.
     * Sub-charts are refilled from it when the tab changes.
     */
    val klines = ArrayList<KLine>()

    /**
     * Starts at the first supported quota, so selecting that tab causes no switch, because
     * onTabSelected only acts when the type differs.
     */
    var currentQuotaType: QuotaType = getSupportQuotas().get(0)

    /**
     * The first access adds the chart to chart_main_container, so it must come after the layout is
     * inflated; the first use is in init, after inflate().
     */
    val chart_main: BaseMainChart<*> by lazy {
        createMainChart().also {
            findViewById<FrameLayout>(R.id.chart_main_container).addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }
    /**
     * Listener that drives the visible sub-chart from main-chart gestures; showQuotaView replaces
     * it, and the posted syncCharts calls use the latest one.
     */
    private var chartMainGestureListener: CoupleChartGestureListener? = null
    /**
     * chart_main is updated before the field is assigned, so inside this setter landscape still
     * reads the old value. The handle listener is reattached on every switch to landscape.
     */
    open var landscape: Boolean = false
        set(value) {
            chart_main.landscape = value
            if (value) {
                findViewById<FrameLayout>(R.id.chart_tab_container).show()
                findViewById<TextView>(R.id.chart_btn_handle).setOnClickListener {
                    // Visibility before the toggle; the label, the new visibility and the stored
                    // preference are all derived from its inverse.
                    val originShowing = findViewById<FrameLayout>(R.id.chart_quotas_container).isShowing()
                    findViewById<FrameLayout>(R.id.chart_quotas_container).showElseGone {
                        !originShowing
                    }
                    findViewById<TextView>(R.id.chart_btn_handle).text = if (originShowing) "展开" else "收起"
                    Hawk.put(SP_QUOTA_VIEW_SHOWING, !originShowing)
                }
                // With no stored value, the sub-chart area starts expanded.
                val showStatus: Boolean = Hawk.get(SP_QUOTA_VIEW_SHOWING, true)
                findViewById<FrameLayout>(R.id.chart_quotas_container).showElseGone {
                    showStatus
                }
                findViewById<TextView>(R.id.chart_btn_handle).text = if (showStatus) "收起" else "展开"
            } else {
                findViewById<FrameLayout>(R.id.chart_tab_container).gone()
                findViewById<FrameLayout>(R.id.chart_quotas_container).gone()
            }
            field = value
        }

    /**
     * Listener kept in a field so the same instance can be removed and re-added on attach and
     * detach.
     */
    private val tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        // The first selection does not force the area open or overwrite the stored preference, so
        // a collapsed state survives the initial tab setup.
        private var firstCallTabSelected = true
        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Reselecting routes through onTabSelected, so tapping the current tab reopens a
            // collapsed area without switching type.
            onTabSelected(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                if (!firstCallTabSelected) {
                    findViewById<FrameLayout>(R.id.chart_quotas_container).show()
                    findViewById<TextView>(R.id.chart_btn_handle).text = "收起"
                    Hawk.put(SP_QUOTA_VIEW_SHOWING, true)
                }
                // The cast relies on every tab being tagged with a QuotaType in
                // ensumeInitQuotaViews.
                val quotaType = tab.tag as QuotaType
                if (landscape && currentQuotaType != quotaType) {
                    currentQuotaType = quotaType
                    getQuotaViewByQuotaType(currentQuotaType).let {
                        showQuotaView(currentQuotaType)
                        it.setNewData(klines)
                        // Syncing is posted so it runs after the newly shown sub-chart has been
                        // laid out.
                        post {
                            chartMainGestureListener?.syncCharts()
                        }
                    }
                }
            }
            firstCallTabSelected = false
        }

    }

    init {
        inflate(context, R.layout.chart_main_and_quota_chart, this)
        findViewById<TabLayout>(R.id.chart_quota_tab).addOnTabSelectedListener(tabSelectedListener)
        chart_main.landscape = landscape
        // Mirrors main-chart selections onto the visible sub-chart, then forwards them to the
        // outer listener.
        chart_main.setOnChartValueSelectedListener(object : LineChartOnValueSelectedListener() {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                super.onValueSelected(e, h)
                if (landscape && h != null) {
                    val quotaChart = getQuotaViewByQuotaType(currentQuotaType)
                    val combinedData = quotaChart.data
                    // The pair holds a data index and a data set index, with -1 meaning none was
                    // found; both must be set before a highlight is built.
                    val pair = combinedData.getFirstHighlightEnabledDataSetIndex()
                    // If the entry is a CandleEntry whose indexSignal is set, the sub-chart
                    // highlight is left unchanged.
                    if ((e as? CandleEntry)?.indexSignal == null && pair.first != -1 && pair.second != -1) {
                        // The highlight keeps the main chart's x and uses stack index -1, so the
                        // cross line sits on the same candle in the sub-chart.
                        val newHighlight = Highlight(h.x, pair.second, -1)
                        newHighlight.dataIndex = pair.first
                        quotaChart.highlightValue(newHighlight)
                        quotaChart.invalidate()
                    }
                }
                onChartValueSelectedListener?.onValueSelected(e, h)
            }

            override fun onCeyiceValueSelected(e1: Entry?, high1: Highlight?, e2: Entry?, high2: Highlight?) {
                // Forwarded only when the outer listener is a LineChartOnValueSelectedListener,
                // because plain listeners lack this callback.
                if (onChartValueSelectedListener is LineChartOnValueSelectedListener) {
                    (onChartValueSelectedListener as LineChartOnValueSelectedListener)
                            .onCeyiceValueSelected(e1, high1, e2, high2)
                }
            }

            // Clears the sub-chart highlight as well, so the two cross lines disappear together.
            override fun onNothingSelected() {
                super.onNothingSelected()
                if (landscape) {
                    val quotaChart = getQuotaViewByQuotaType(currentQuotaType)
                    quotaChart.highlightValue(null)
                }
                onChartValueSelectedListener?.onNothingSelected()
            }

        })
    }

    /**
     * 获取对应的副图布局
     */
    fun getQuotaViewByQuotaType(quotaType: QuotaType): QuotaChart {
        // Builds the sub-charts if needed, then scans the container for the child tagged with
        // quotaType. When not in landscape and nothing was built, the container is empty and this
        // throws.
        ensumeInitQuotaViews()
        (0 until findViewById<FrameLayout>(R.id.chart_quotas_container).childCount).forEach {
            val view = findViewById<FrameLayout>(R.id.chart_quotas_container).getChildAt(it)
            if (view.tag == quotaType) {
                return view as QuotaChart
            }
        }
        throw RuntimeException("Can not find quota view!!")
    }

    /**
     * 展示某些视图，隐藏另一些视图
     */
    internal fun showQuotaView(quotaType: QuotaType) {
        // Each call rebuilds the gesture coupling for the chosen sub-chart in both directions. The
        // hidden sub-charts get a null gesture listener so they stop driving the main chart.
        ensumeInitQuotaViews()
        (0 until findViewById<FrameLayout>(R.id.chart_quotas_container).childCount).forEach {
            val view = findViewById<FrameLayout>(R.id.chart_quotas_container).getChildAt(it) as QuotaChart
            if (view.tag == quotaType) {
                chartMainGestureListener = CoupleChartGestureListener(chart_main, view).also {
                    chart_main.setOnChartGestureListener(it)
                }
                view.setOnChartGestureListener(CoupleChartGestureListener(view, chart_main))
                view.showElseGone { true }
            } else {
                view.setOnChartGestureListener(null)
                view.showElseGone { false }
            }
        }
    }

    /**
     * Set once the tabs and sub-charts exist; it is never reset, so they are built only once.
     */
    private var quotaInitialized = false
    /**
     * Does nothing outside landscape. It clears any existing tabs and views first, so a partial
     * earlier setup cannot leave duplicates.
     */
    private fun ensumeInitQuotaViews() {
        if (quotaInitialized || !landscape) return
        findViewById<TabLayout>(R.id.chart_quota_tab)?.removeAllTabs()
        findViewById<FrameLayout>(R.id.chart_quotas_container)?.removeAllViews()
        getSupportQuotas().forEach {
            findViewById<TabLayout>(R.id.chart_quota_tab).addTab(findViewById<TabLayout>(R.id.chart_quota_tab).newTab().setText(it.name).setTag(it))
            createQuotaViewByType(it).let { quotaView ->
                quotaView.tag = it
                // 副图选中时同步主图的十字线
                quotaView.setOnChartValueSelectedListener(object : LogOnValueSelectedListener() {

                    // Mirrors a sub-chart selection onto the main chart, and reports the main
                    // chart's first entry at that x to the outer listener, so callers always
                    // receive main-chart entries.
                    override fun onValueSelected(e: Entry?, h: Highlight?) {
                        h?.let {
                            val combinedData = chart_main.data as CombinedData
                            val pair = combinedData.getFirstHighlightEnabledDataSetIndex()
                            if (pair.first != -1 && pair.second != -1) {
                                val newHighlight = Highlight(it.x, pair.second, -1)
                                newHighlight.dataIndex = pair.first
                                chart_main.highlightValue(newHighlight)
                                chart_main.getFirstDataSet()?.getEntriesForXValue(it.x)?.firstOrNull()?.let {
                                    onChartValueSelectedListener?.onValueSelected(it, newHighlight)
                                }
                            }
                        }
                    }

                    // Clearing in the sub-chart also clears the main chart and notifies the outer
                    // listener.
                    override fun onNothingSelected() {
                        super.onNothingSelected()
                        chart_main.highlightValue(null)
                        onChartValueSelectedListener?.onNothingSelected()
                    }
                })
                // Gives the sub-chart the main chart's drag offset so their x ranges line up when
                // synced.
                quotaView.setDragOffsetX(chart_main.getDragOffsetX())
                onQuotaViewCreated(quotaView)
                findViewById<FrameLayout>(R.id.chart_quotas_container).addView(quotaView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
        }
        quotaInitialized = true
    }

    /**
     * Hook for subclasses, called after listeners are set and before the view is added to the
     * container.
     */
    open fun onQuotaViewCreated(quotaView: QuotaChart) {

    }

    abstract fun createMainChart(): BaseMainChart<*>
    abstract fun createQuotaViewByType(quotaType: QuotaType): QuotaChart
    abstract fun getSupportQuotas(): Array<QuotaType>

    override var config: Config
        get() = chart_main.config
        set(config) {
            chart_main.config = config
        }

    /**
     * Outer listener that receives selections from both the main chart and the sub-charts.
     */
    private var onChartValueSelectedListener: OnChartValueSelectedListener? = null

    override fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) {
        onChartValueSelectedListener = l
    }

    override fun setLoadMoreEnabled(enabled: Boolean) {
        chart_main.setLoadMoreEnabled(enabled)
    }

    override fun isLoadMoreEnabled(): Boolean = chart_main.isLoadMoreEnabled()

    override fun setLoadMoreCallback(callback: () -> Unit) {
        chart_main.setLoadMoreCallback(callback)
    }

    /**
     * Replaces the local list first, so later tab switches can refill sub-charts from it.
     */
    override fun setNewData(lines: ArrayList<KLine>) {
        this.klines.replace(lines)
        chart_main.setNewData(lines)
        if (landscape) {
            getQuotaViewByQuotaType(currentQuotaType).let {
                // Copies the main chart's zoom limits so both charts can reach the same scale
                // before syncing.
                it.viewPortHandler.setMinMaxScaleX(chart_main.viewPortHandler.minScaleX, chart_main.viewPortHandler.maxScaleX)
                showQuotaView(currentQuotaType)
                it.setNewData(lines)
                (it as CombinedChart).movePointToRight()
                post { chartMainGestureListener?.syncCharts() }
            }
        }
    }

    override fun updateLatestQuote(quote: Quote): Boolean = chart_main.updateLatestQuote(quote)

    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        // The main chart decides whether the older page is accepted; the local list and the
        // sub-chart only change when it is.
        val isValid = chart_main.setLoadMoreData(lines)
        // The local list is updated in both orientations, so the quota charts can be reloaded from
        // it after a rotation.
        if (isValid && lines.isNotEmpty()) {
            this.klines.addAll(0, lines)
        }
        if (landscape && isValid && lines.isNotEmpty()) {
            getQuotaViewByQuotaType(currentQuotaType).let {
                it.viewPortHandler.setMinMaxScaleX(chart_main.viewPortHandler.minScaleX, chart_main.viewPortHandler.maxScaleX)
                showQuotaView(currentQuotaType)
                it.setLoadMoreData(lines)
                post { chartMainGestureListener?.syncCharts() }
            }
        }
        return isValid
    }

    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        // Read before the main chart is updated, because the update changes the last timestamp.
        val originLastKLineTime = chart_main.getLastKLineTimestamp()
        val isValid = chart_main.setIncrementData(lines, moveToRight)
        if (isValid && lines.isNotEmpty()) {
            lines.firstOrNull()?.let {
                if (originLastKLineTime == it.tradeTime) {
                    this.klines.removeAt(this.klines.size - 1)
                }
            }
            this.klines.addAll(lines)
        }
        if (landscape && isValid && lines.isNotEmpty()) {
            getQuotaViewByQuotaType(currentQuotaType).let {
                it.viewPortHandler.setMinMaxScaleX(chart_main.viewPortHandler.minScaleX, chart_main.viewPortHandler.maxScaleX)
                showQuotaView(currentQuotaType)
                it.setIncrementData(lines, moveToRight)
                post { chartMainGestureListener?.syncCharts() }
            }
        }
        return isValid
    }

    /**
     * Timestamps come from the main chart, not from the local list.
     */
    override fun getLastKLineTimestamp(): Int? {
        return chart_main.getLastKLineTimestamp()
    }

    override fun getFirstKLineTimestamp(): Int? {
        return chart_main.getFirstKLineTimestamp()
    }

    /**
     * Removing before adding keeps the listener from being registered twice, since init already
     * added it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<TabLayout>(R.id.chart_quota_tab)?.removeOnTabSelectedListener(tabSelectedListener)
        findViewById<TabLayout>(R.id.chart_quota_tab)?.addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * Unregistered on detach; onAttachedToWindow registers it again.
     */
    override fun onDetachedFromWindow() {
        findViewById<TabLayout>(R.id.chart_quota_tab)?.removeOnTabSelectedListener(tabSelectedListener)
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Hawk key for whether the sub-chart area is expanded.
         */
        const val SP_QUOTA_VIEW_SHOWING = "SP_QUOTA_VIEW_SHOWING"
    }
}
