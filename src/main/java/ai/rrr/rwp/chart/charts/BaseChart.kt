/*
 * Extends the library's CombinedChart with custom rendering, touch handling, a description marker
 * and a load-more hook. The library constructor calls init(), which swaps in the renderer and
 * touch listener from the open factory methods; the init block then builds the marker and runs
 * commonInit. Every touch goes first to a right-fling detector, which fires the load-more callback
 * only when the view starts at x 0. Highlight changes and data refreshes keep the marker showing
 * either the highlighted entry or, if nothing is highlighted, the last entry of the first data set
 * that has one.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.interfaces.ChartView
import ai.rrr.rwp.chart.listener.CustomBarLineChartTouchListener
import ai.rrr.rwp.chart.listener.RightFlingGestureDetector
import ai.rrr.rwp.chart.renderer.CustomCombinedChartRenderer
import ai.rrr.rwp.chart.utils.getLastEntry
import ai.rrr.rwp.chart.widget.ChartInitializer
import ai.rrr.rwp.chart.widget.DescMarkerView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import com.blankj.utilcode.util.ScreenUtils
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.renderer.DataRenderer

open class BaseChart @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) :
        CombinedChart(context, attrs, defStyleAttr), ChartView {

    /**
     * Read through isLoadMoreEnabled() by the fling detector; the callback defaults to a no-op
     * until setLoadMoreCallback is called.
     */
    private var mLoadMoreEnabled = true
    private var mLoadMoreCallback: () -> Unit = {}
    private val detector: GestureDetector = run {
        GestureDetector(context, RightFlingGestureDetector {
            // A right fling asks for more only when the leftmost visible x is exactly 0, meaning
            // the view is at the start of the data.
            if (isLoadMoreEnabled() && lowestVisibleX == 0.0f) {
                mLoadMoreCallback()
            }
        })
    }
    private var descMarkerView: DescMarkerView? = null

    /**
     * Runs after the library constructor has already called init(), so the custom renderer and
     * touch listener are in place before commonInit.
     */
    init {
        descMarkerView = DescMarkerView(context)
        descMarkerView?.chartView = this
        commonInit()
    }

    /**
     * Called from the library constructor, so overrides of the two factory methods run before this
     * class's or a subclass's property initializers.
     */
    override fun init() {
        super.init()
        mRenderer = createDataRenderer()
        mChartTouchListener = createChartTouchListener()
    }

    open fun commonInit() {
        ChartInitializer.init(this)
    }

    open fun createDataRenderer(): DataRenderer {
        return CustomCombinedChartRenderer(this, mAnimator, mViewPortHandler)
    }

    open fun createChartTouchListener(): ChartTouchListener<out Chart<*>>? {
        return CustomBarLineChartTouchListener(this, mViewPortHandler.matrixTouch, 3f)
    }


    /**
     * Uses the screen width, not the view width: with 1080 px and the defaults, 1080 / 5 = 216 and
     * 1080 / 10 = 108 are passed as min and max.
     */
    open fun adjustVisibleXRange(ptPerNarrowestEntry: Float = 5.0f, ptPerWidestEntry: Float = 10.0f) {
        val viewWidth = ScreenUtils.getScreenWidth()
        val minXRange = viewWidth / ptPerNarrowestEntry
        val maxXRange = viewWidth / ptPerWidestEntry
        setVisibleXRange(minXRange, maxXRange)
    }

    /**
     * No horizontal drag offset, so panning cannot move past the ends of the data.
     */
    override fun getDragOffsetX(): Float {
        return 0.0f
    }

    /**
     * While a long press is held, reporting fully zoomed out together with no drag offset makes
     * the library's listener treat the chart as having nothing to pan.
     */
    override fun isFullyZoomedOut(): Boolean {
        if (mChartTouchListener is CustomBarLineChartTouchListener) {
            val longPressed = (mChartTouchListener as CustomBarLineChartTouchListener).longPressed
            if (longPressed) {
                return true
            }
        }
        return super.isFullyZoomedOut()
    }

    override fun hasNoDragOffset(): Boolean {
        if (mChartTouchListener is CustomBarLineChartTouchListener) {
            val longPressed = (mChartTouchListener as CustomBarLineChartTouchListener).longPressed
            if (longPressed) {
                return true
            }
        }
        return super.hasNoDragOffset()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The detector sees every event, but its result is ignored so the library still handles
        // the same event.
        detector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun highlightValue(high: Highlight?, callListener: Boolean) {
        super.highlightValue(high, callListener)
        if (high == null) {
            displayLastEntryDesc()
        } else {
            val entry = data.getEntryForHighlight(high)
            descMarkerView?.refreshContent(entry, null)
        }
    }

    /**
     * The description marker is drawn after the library's markers, always at the origin.
     */
    override fun drawMarkers(canvas: Canvas?) {
        super.drawMarkers(canvas)
        descMarkerView?.draw(canvas, 0.0f, 0.0f)
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Skipped while a highlight exists so a data refresh does not overwrite the highlighted
        // entry's description.
        if (!valuesToHighlight()) {
            displayLastEntryDesc()
        }
    }

    private fun displayLastEntryDesc() {
        data?.dataSets?.forEach {
            val lastEntry = (it as DataSet<*>).getLastEntry()
            if (lastEntry != null) {
                descMarkerView?.refreshContent(lastEntry, null)
                // Returns from displayLastEntryDesc itself, so only the first data set with a last
                // entry is shown.
                return
            }
        }
    }

    fun getChartTouchListener(): ChartTouchListener<out Chart<*>> {
        return this.mChartTouchListener
    }

    override fun setLoadMoreCallback(callback: () -> Unit) {
        mLoadMoreCallback = callback
    }

    override fun isLoadMoreEnabled(): Boolean {
        return mLoadMoreEnabled
    }

    override fun setLoadMoreEnabled(enabled: Boolean) {
        mLoadMoreEnabled = enabled
    }

}
