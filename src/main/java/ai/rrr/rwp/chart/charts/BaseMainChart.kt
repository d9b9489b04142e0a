/*
 * Base for main price charts that read every entry and timestamp from one data set a subclass
 * supplies. Setting config or landscape pushes highlight-label and axis flags into the custom
 * renderer. The entry interval is measured from the first two entries when there are enough, and
 * otherwise derived from the config's type and period.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.interfaces.MainChartView
import ai.rrr.rwp.chart.interfaces.MainKLinesContainer
import ai.rrr.rwp.chart.renderer.CustomCombinedChartRenderer
import ai.rrr.rwp.chart.utils.getFirstEntry
import ai.rrr.rwp.chart.utils.getLastEntry
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.widget.Config
import ai.rrr.rwp.chart.widget.Type

import android.content.Context
import android.util.AttributeSet

import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry

abstract class BaseMainChart<T: Entry>  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseChart(context, attrs, defStyleAttr), MainChartView, MainKLinesContainer {

    private var mConfig: Config? = null

    /**
     * Reading config before it is set throws, because the getter unwraps a null backing field.
     */
    override var config: Config
        get() = mConfig!!
        set(value) {
            run {
                if (value != null) {
                    val render = mRenderer
                    if (render is CustomCombinedChartRenderer) {
                        render.highlightXLabelEnabled = value.highlightXLabelEnabled
                        render.highlightYLabelEnabled = value.highlightYLabelEnabled
                    }
                }
            }
            mConfig = value
        }

    /**
     * Landscape hides the x axis and the x highlight label; portrait shows both.
     */
    var landscape: Boolean = false
        set(value) {
            val render = renderer
            if (render is CustomCombinedChartRenderer) {
                render.highlightXLabelEnabled = !value
            }
            xAxis.isEnabled = (!value)
            field = value
        }

    abstract fun getFirstDataSet(): DataSet<T>?

    fun getLastEntry(): T? {
        return getFirstDataSet()?.getLastEntry() as T?
    }

    fun getFirstEntry(): T? {
        return getFirstDataSet()?.getFirstEntry() as T?
    }

    /**
     * Needs more than two entries to measure: with times 1000 and 1060 the result is 60. Otherwise
     * MIN_KLINE with period 5 gives 300, and DAY_KLINE with period 1 gives 86400.
     */
    fun getEntryIntervalTimestamp(): Int {
        val firstEntry = getFirstEntry()
        val count = getFirstDataSet()?.entryCount ?: 0
        val next = if (count > 2) getFirstDataSet()?.values?.get(1) else null
        return if (firstEntry != null && next != null) {
            next.time - firstEntry.time
        } else {
            when (config.type) {
                Type.MIN_LINE -> 60 * config.period
                Type.MIN_KLINE -> 60 * config.period
                Type.DAY_KLINE -> 24 * 60 * 60 * config.period
            }
        }
    }

    /**
     * Null when there is no data set or it has no entries.
     */
    override fun getLastKLineTimestamp(): Int? {
        return getFirstDataSet()?.getLastEntry()?.time
    }

    override fun getFirstKLineTimestamp(): Int? {
        return getFirstDataSet()?.getFirstEntry()?.time
    }

}
