/*
 * Builds and updates a candlestick chart with three moving-average lines (MA5, MA10, MA30) on the
 * right axis, using lists of KLine records. Each KLine becomes a CandleEntry whose x is its
 * position in the list, plus optional average Entries at the same x; toValuesGroup produces all
 * four lists in one pass. setNewData creates or refills the CombinedData, setLoadMoreData prepends
 * older records by shifting the existing x values right, and setIncrementData appends newer ones,
 * replacing the last candle when the trade times match. updateLatestQuote moves a dashed
 * latest-price limit line and folds a quote into the last candle when both fall in the same time
 * interval. The candle set is found by index 0 or by the label "candle", and the average sets by
 * their labels, so these labels must stay distinct.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.components.CustomLimitLine
import ai.rrr.rwp.chart.listener.CustomBarLineChartTouchListener
import ai.rrr.rwp.chart.renderer.CustomYAxisRenderer
import ai.rrr.rwp.chart.utils.EntryAddition
import ai.rrr.rwp.chart.utils.desc
import ai.rrr.rwp.chart.utils.getLastEntry
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.IndexSignal
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.toYuan
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.MPPointF

/**
 * Candle chart with moving-average overlays, built on BaseMainChart and parameterised with
 * CandleEntry so the base class works on candle entries.
 */
open class KLineChart @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseMainChart<CandleEntry>(context, attrs, defStyleAttr) {

    /**
     * These labels are how the update methods find the data sets again, through getDataSetByLabel
     * with ignoreCase true. A missing label makes the following cast to LineDataSet or
     * CandleDataSet throw.
     */
    companion object {
        const val DATA_SET_LABEL_CANDLE = "candle"
        const val DATA_SET_LABEL_MA_5 = "ma5"
        const val DATA_SET_LABEL_MA_10 = "ma10"
        const val DATA_SET_LABEL_MA_30 = "ma30"
    }

    /**
     * Set by the first setNewData that zooms, so the 3x zoom to center runs once per chart
     * instance rather than on every reload.
     */
    private var isZoomed = false

    /**
     * Returns 170 px converted to dp through SizeUtils, recomputed on each call. The setter only
     * forwards to the base class.
     */
    override fun getDragOffsetX(): Float
        = SizeUtils.px2dp(170F).toFloat()
    override fun setDragOffsetX(value: Float) {
            super.setDragOffsetX(value)
        }

    /**蜡烛图的最新价格线展示*/
    private val latestPxLine by lazy {
        // Built and added to the right axis on first access. That happens in updateLatestQuote
        // once it passes its early return, so no latest-price line is drawn before then.
        CustomLimitLine().apply {
            lineWidth = 0.5F
            lineColor = ContextCompat.getColor(context, R.color.chart_latest_price_line)
            labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
            textColor = ContextCompat.getColor(context, R.color.chart_latest_price_line)
            textSize = 12F
            isFillEnable = false
            isBorderEnable = false
            enableDashedLine(10f, 10f, 0f)
            axisRight.addLimitLine(this)
        }
    }

    /**
     * Assigning dragOffsetX to itself passes the getter's computed value through the overridden
     * setter into the base class.
     */
    init {
        dragOffsetX = dragOffsetX
        setHighlightPerTapEnabled(true)
    }

    /**
     * super.init() must run first because the base chart creates the right axis, viewport handler
     * and right transformer there, and the custom renderer is built from them.
     */
    override fun init() {
        super.init()
        mAxisRendererRight =
                CustomYAxisRenderer(context, mViewPortHandler, mAxisRight, mRightAxisTransformer)
    }

    /**
     * The x of every entry is its index in lines. An average point is skipped only while its list
     * is still empty and the value is 0. For example, ma5 values [0, 0, 3.1, 0, 3.3] give entries
     * at x = 2, 3 and 4, where x = 3 keeps its 0. An average list can therefore be shorter than
     * kValues, and its list positions can differ from its x values.
     */
    private fun toValuesGroup(lines: ArrayList<KLine>): ValuesGroup {
        val kValues = ArrayList<CandleEntry>()
        val ma5AvgPxValues = ArrayList<Entry>()
        val ma10AvgPxValues = ArrayList<Entry>()
        val ma30AvgPxValues = ArrayList<Entry>()

        for ((index, it) in lines.withIndex()) {
            val klineEntry = createCandleEntry(index, it)
            kValues.add(klineEntry)
            if (/*数据里本身有值或者只要有一个实体点，线就要画上*/
            it.ma5 != 0.0 || ma5AvgPxValues.isNotEmpty()) {
                ma5AvgPxValues.add(
                        Entry(
                                index.toFloat(),
                                it.ma5.toFloat(),
                                null,
                                EntryAddition(
                                        it.tradeTime,
                                        desc = klineEntry.desc
                                )
                        )
                )
            }
            if (it.ma10 != 0.0 || ma10AvgPxValues.isNotEmpty()) {
                ma10AvgPxValues.add(
                        Entry(
                                index.toFloat(),
                                it.ma10.toFloat(),
                                null,
                                EntryAddition(
                                        it.tradeTime,
                                        desc = klineEntry.desc
                                )
                        )
                )
            }
            if (it.ma30 != 0.0 || ma30AvgPxValues.isNotEmpty()) {
                ma30AvgPxValues.add(
                        Entry(
                                index.toFloat(),
                                it.ma30.toFloat(),
                                null,
                                EntryAddition(
                                        it.tradeTime,
                                        desc = klineEntry.desc
                                )
                        )
                )
            }
        }
        return ValuesGroup(kValues, ma5AvgPxValues, ma10AvgPxValues, ma30AvgPxValues)
    }

    /**
     * Builds the candle for one KLine and a colored legend text for the three averages, which is
     * stored on the entry.
     */
    private fun createCandleEntry(index: Int, kLine: KLine): CandleEntry {
        val kCendlesSeparator = "  "
        Log.d("createCandleEntry", "ma5:${kLine.ma5},ma10:${kLine.ma10},ma30:${kLine.ma30}")
        // Averages below 1000 are formatted with toYuan(4) and the rest with toYuan(2). The same
        // rule is used for the latest-price label.
        var ma5Text = kLine.ma5.toYuan(2).toPlainString() ?: "0.00"
        if (kLine.ma5 < 1000) {
            ma5Text = kLine.ma5.toYuan(4).toPlainString() ?: "0.0000"
        }
        var ma10Text = kLine.ma10.toYuan(2).toPlainString() ?: "0.00"
        if (kLine.ma10 < 1000) {
            ma10Text = kLine.ma10.toYuan(4).toPlainString() ?: "0.0000"
        }
        var ma30Text = kLine.ma30.toYuan(2).toPlainString() ?: "0.00"
        if (kLine.ma30 < 1000) {
            ma30Text = kLine.ma30.toYuan(4).toPlainString() ?: "0.0000"
        }
        val ssbText =
                "MA5: %s${kCendlesSeparator}MA10: %s${kCendlesSeparator}MA30: %s".format(ma5Text, ma10Text, ma30Text)
        val ssb = SpannableStringBuilder(ssbText)
        val ma5Start = 0
        // Each span covers its "MAn: " prefix, the value and the trailing separator. For example,
        // a ma5Text of "1.2345" (6 chars) gives ma5End = 0 + 5 + 6 + 2 = 13, which is exactly
        // where "MA10: " starts in the formatted string. The MA30 span runs to the end of the
        // text.
        val ma5End = ma5Start + "MA5: ".length + ma5Text.length + kCendlesSeparator.length
        val ma10Start = ma5End
        val ma10End = ma10Start + "MA10: ".length + ma10Text.length + kCendlesSeparator.length
        val ma30Start = ma10End
        val ma30End = ssb.length
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at a span's end take that span's color.
        ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.chart_ma5_line)),
                ma5Start,
                ma5End,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.chart_ma10_line)),
                ma10Start,
                ma10End,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.chart_ma30_line)),
                ma30Start,
                ma30End,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        return CandleEntry(
                index.toFloat(),
                kLine.high.toFloat(),
                kLine.low.toFloat(),
                kLine.open.toFloat(),
                kLine.close.toFloat()
        ).apply {
            // Only records with an indexSignal get an icon: the red drawable when isUp() is true,
            // otherwise the green one. createKCandleDataSet shifts these icons down by 5 dp.
            kLine.indexSignal?.run {
                icon = ContextCompat.getDrawable(
                        context,
                        if (isUp()) {
                            R.drawable.chart_ic_zd_profit_red
                        } else {
                            R.drawable.chart_ic_zd_loss_green
                        }
                )
            }
            // Carries the trade time, previous close, averages, legend text and signal.
            // toValuesGroup reads desc from this entry right after creation, so the average
            // entries share the same description.
            data = (EntryAddition(
                    kLine.tradeTime, kLine.preClose, kLine.ma5, kLine.ma10, kLine.ma30,
                    ssb, kLine.indexSignal
            ))
        }
    }

    /**
     * Open so that subclasses can restyle the candles. Profit and loss colors are read from
     * ColorService only at this point, and onProfitLossSettingChanged reapplies them later. The
     * right-axis dependency keeps candles on the same scale as latestPxLine.
     */
    open fun createKCandleDataSet(kValues: ArrayList<CandleEntry>): CandleDataSet {
        return CandleDataSet(kValues, DATA_SET_LABEL_CANDLE).apply {
            setDrawValues(false)
            isHighlightEnabled = true
            highLightColor = ContextCompat.getColor(context, R.color.highlight_line_color)
            neutralColor = Color.WHITE
            increasingColor = ColorService.getProfitColor()
            decreasingColor = ColorService.getLossColor()
            setShadowColorSameAsCandle(true)
            axisDependency = YAxis.AxisDependency.RIGHT
            valueTextSize = 11f
            color = Color.WHITE
            increasingPaintStyle = Paint.Style.FILL
            decreasingPaintStyle = Paint.Style.FILL
            iconsOffset = MPPointF(0F, SizeUtils.dp2px(5F).toFloat())
        }
    }

    /**
     * Each average line uses the shared template and only overrides its color, which matches the
     * color of its span in the legend text.
     */
    private fun createMa5LineDataSet(avgPxValues: ArrayList<Entry>): ILineDataSet {
        return createAvgLineDataSet(avgPxValues, DATA_SET_LABEL_MA_5).apply {
            color = ContextCompat.getColor(context, R.color.chart_ma5_line)
        }
    }

    private fun createMa10LineDataSet(avgPxValues: ArrayList<Entry>): ILineDataSet {
        return createAvgLineDataSet(avgPxValues, DATA_SET_LABEL_MA_10).apply {
            color = ContextCompat.getColor(context, R.color.chart_ma10_line)
        }
    }

    private fun createMa30LineDataSet(avgPxValues: ArrayList<Entry>): ILineDataSet {
        return createAvgLineDataSet(avgPxValues, DATA_SET_LABEL_MA_30).apply {
            color = ContextCompat.getColor(context, R.color.chart_ma30_line)
        }
    }

    /**
     * Template for the average lines: thin, with no circles, values, icons or highlighting. The
     * dashed form effect and form size apply to legend entries, and the lines are plotted on the
     * right axis.
     */
    private fun createAvgLineDataSet(
            maAvgPxValues: ArrayList<Entry>,
            label: String
    ): LineDataSet {
        return LineDataSet(maAvgPxValues, label).apply {
            color =
                    ContextCompat.getColor(
                            context,
                            R.color.ds_master
                    )
            lineWidth = 1F
            setDrawCircleHole(false)
            setDrawIcons(false)
            isHighlightEnabled = false
            valueTextSize = 9F
            formLineWidth = 1F
            formLineDashEffect = DashPathEffect(floatArrayOf(10F, 5F), 0F)
            formSize = 15F
            setDrawValues(false)
            setDrawCircles(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
    }

    /**
     * Prepends older lines before the existing entries and shifts the existing entries to the right.
     */
    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        Log.d("core", "setLoadMoreData:${lines.size}")
        // An empty page means there is nothing older to load. Load-more is switched off and the
        // method reports success.
        if (lines.isEmpty()) {
            setLoadMoreEnabled(false)
            return true
        }
        // With no data yet, the page is treated as a full load and the method returns false.
        if (data == null || data.dataSetCount == 0) {
            setNewData(lines)
            return false
        }
        val newValuesGroup = toValuesGroup(lines)

        val ma5LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_5, true) as LineDataSet
        val ma10LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_10, true) as LineDataSet
        val ma30LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_30, true) as LineDataSet

        // The !! throws if the chart has no first entry or lines has no last element. The two
        // times are only written to the log.
        val oldFirstEntryTradeTime = getFirstEntry()!!.time
        val newLastTradeTime = lines.lastOrNull()!!.tradeTime
        Log.d(
                "will",
                "oldFirstEntryTradeTime:$oldFirstEntryTradeTime,newLastTradeTime:$newLastTradeTime,getEntryIntervalTimestamp:${getEntryIntervalTimestamp()}"
        )
        getEntryIntervalTimestamp()

        val oldKValues = getFirstDataSet()?.values ?: ArrayList()
        val oldMa5Values = ma5LineDataSet.values ?: ArrayList()
        val oldMa10Values = ma10LineDataSet.values ?: ArrayList()
        val oldMa30Values = ma30LineDataSet.values ?: ArrayList()
        val newValuesGroupSize = newValuesGroup.size

        // Old entries are changed in place and appended after the new ones, with their x shifted
        // by the new count. For example, 50 old and 20 new candles give new x = 0..19 and old x =
        // 20..69. The average lists are walked by list position up to the candle count, and
        // getOrNull stops once a shorter average list runs out.
        for (i in 0 until oldKValues.size) {
            newValuesGroup.kValues.add(oldKValues[i].apply {
                x += newValuesGroupSize
            })
            oldMa5Values.getOrNull(i)?.let { newValuesGroup.ma5AvgPxValues.add(it.apply {
                x += newValuesGroupSize
            }) }
            oldMa10Values.getOrNull(i)?.let { newValuesGroup.ma10AvgPxValues.add(it.apply {
                x += newValuesGroupSize
            }) }
            oldMa30Values.getOrNull(i)?.let { newValuesGroup.ma30AvgPxValues.add(it.apply {
                x += newValuesGroupSize
            }) }
        }

        // The merged lists replace each data set's values. Styling stays, because the data set
        // objects are kept.
        getFirstDataSet()?.setValues(newValuesGroup.kValues)
        ma5LineDataSet.values = newValuesGroup.ma5AvgPxValues
        ma10LineDataSet.values = newValuesGroup.ma10AvgPxValues
        ma30LineDataSet.values = newValuesGroup.ma30AvgPxValues

        // The data recalculates its ranges first, then the chart refreshes its axes, then it
        // redraws. Skipping notifyDataChanged would leave stale min/max values for the prepended
        // entries.
        data.notifyDataChanged()
        notifyDataSetChanged()
        invalidate()
        // Limits the visible span to between 10 and 116 entries after the entry count changed.
        setVisibleXRange(116F, 10F)
        Log.d("core", "0000000scaleX:${scaleX},scaleY:${scaleY}")
        return true
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        Log.d("core", "setNewData:${lines.size}")
        val allValuesGroup = toValuesGroup(lines)

        val singleData = data
        // On the first load, the candle data and a line data holding the three averages are built
        // and combined. Later loads keep the existing data sets and only swap their values.
        if (singleData == null || singleData.dataSetCount <= 0) {
            val candleDataSet = createKCandleDataSet(allValuesGroup.kValues)
            val candleData = CandleData(arrayListOf(candleDataSet)).apply {
                isHighlightEnabled = true
            }
            val ma5LineDataSet = createMa5LineDataSet(allValuesGroup.ma5AvgPxValues)
            val ma10LineDataSet = createMa10LineDataSet(allValuesGroup.ma10AvgPxValues)
            val ma30LineDataSet = createMa30LineDataSet(allValuesGroup.ma30AvgPxValues)
            val lineData = LineData(
                    arrayListOf(
                            ma5LineDataSet,
                            ma10LineDataSet,
                            ma30LineDataSet
                    )
            )
            val combinedData = CombinedData()
            combinedData.setData(candleData)
            combinedData.setData(lineData)
            data = combinedData
        } else {
            // The candle set is looked up by label here. Other methods reach it by index 0 of the
            // candle data.
            val candleDataSet = candleData.getDataSetByLabel(DATA_SET_LABEL_CANDLE, true) as CandleDataSet
            candleDataSet.values = allValuesGroup.kValues
            
            val ma5LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_5, true) as LineDataSet
            val ma10LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_10, true) as LineDataSet
            val ma30LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_30, true) as LineDataSet
            ma5LineDataSet.values = allValuesGroup.ma5AvgPxValues
            ma10LineDataSet.values = allValuesGroup.ma10AvgPxValues
            ma30LineDataSet.values = allValuesGroup.ma30AvgPxValues
        }
        // Data recalculation, axis refresh and visible-range limits happen before zooming and
        // scrolling, so those act on the new entry count.
        data.notifyDataChanged()
        notifyDataSetChanged()
        setVisibleXRange(116F, 10F)
        // Zooms 3x horizontally around the center only on the first load, so later reloads keep
        // the user's zoom.
        if (!isZoomed) {
            zoomToCenter(3F, 1F)
            isZoomed = true
        }
        // Runs after the zoom and visible range are applied, so it uses the final scale.
        this@KLineChart.movePointToRight()
        Log.d("core", "111111111scaleX:${scaleX},scaleY:${scaleY}")
    }

    /**
     * Appends newer lines after the existing entries, replacing the last entry when it has the same trade time.
     * Returns false when the lines are empty or don't follow on the existing entries.
     */
    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        Log.d("core", "setIncrementData:${lines.size}")
        // Unlike setLoadMoreData, an empty list returns false here.
        if (lines.isEmpty()) {
            return false
        }
        // With no data yet, the lines are loaded as a full set through setNewData and the method
        // returns false.
        if (data == null || data.dataSetCount == 0) {
            setNewData(lines)
            return false
        }
        val newValuesGroup = toValuesGroup(lines)

        val ma5LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_5, true) as LineDataSet
        val ma10LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_10, true) as LineDataSet
        val ma30LineDataSet = lineData.getDataSetByLabel(DATA_SET_LABEL_MA_30, true) as LineDataSet

        val lastEntryTradeTime = getLastEntry()!!.time
        val firstTradeTimeOfNewLine = lines.firstOrNull()!!.tradeTime

        // The update is rejected, and nothing changes, when the first new time is more than one
        // interval past the last entry. For example, with an interval of 60 and a last time of
        // 1000, a first new time of 1120 returns false, 1060 is appended, and 1000 replaces the
        // last candle.
        if (firstTradeTimeOfNewLine - lastEntryTradeTime > getEntryIntervalTimestamp()) {
            return false
        }

        // The value lists are copied into new ArrayLists before removal and appending. The entry
        // objects themselves are shared.
        val allKValues = ArrayList(getFirstDataSet()?.values ?: emptyList())
        val allMa5AvgPxValues = ArrayList(ma5LineDataSet.values ?: emptyList<Entry>())
        val allMa10AvgPxValues = ArrayList(ma10LineDataSet.values ?: emptyList<Entry>())
        val allMa30AvgPxValues = ArrayList(ma30LineDataSet.values ?: emptyList<Entry>())
        // A matching trade time means the last candle is still open, so the last element of each
        // list is dropped and the new data takes its place.
        if (firstTradeTimeOfNewLine == lastEntryTradeTime) {
            allKValues.lastOrNull()?.let { allKValues.remove(it) }
            allMa5AvgPxValues.lastOrNull()?.let { allMa5AvgPxValues.remove(it) }
            allMa10AvgPxValues.lastOrNull()?.let { allMa10AvgPxValues.remove(it) }
            allMa30AvgPxValues.lastOrNull()?.let { allMa30AvgPxValues.remove(it) }
        }
        // This count is taken after the removal. For example, 100 candles with a matching time
        // leave 99, so the first new candle gets x = 99 and reuses the dropped slot.
        val lastDataSetSize = allKValues.size

        // The new entries are mutated in place, with x shifted from their list index to their
        // position after the existing entries. The average lists are read by list position up to
        // the candle count.
        for (i in 0 until newValuesGroup.size) {
            allKValues.add(newValuesGroup.kValues[i].apply {
                x += lastDataSetSize
            })
            newValuesGroup.ma5AvgPxValues.getOrNull(i)?.let { allMa5AvgPxValues.add(it.apply {
                x += lastDataSetSize
            }) }
            newValuesGroup.ma10AvgPxValues.getOrNull(i)?.let { allMa10AvgPxValues.add(it.apply {
                x += lastDataSetSize
            }) }
            newValuesGroup.ma30AvgPxValues.getOrNull(i)?.let { allMa30AvgPxValues.add(it.apply {
                x += lastDataSetSize
            }) }
        }

        getFirstDataSet()?.setValues(allKValues)
        ma5LineDataSet.values = allMa5AvgPxValues
        ma10LineDataSet.values = allMa10AvgPxValues
        ma30LineDataSet.values = allMa30AvgPxValues

        data.notifyDataChanged()
        notifyDataSetChanged()
        invalidate()
        // When no move is requested, the view scrolls only if the last entry's x equals the
        // highest visible x. Both branches return true.
        if (moveToRight) {
            movePointToRight()
        } else {
            if (getLastEntry()?.x == this.highestVisibleX) {
                movePointToRight()
            }
            return true
        }
        return true
    }

    /**
     * Reapplies the current ColorService profit and loss colors to the data set at index 0 of the
     * combined data, then refreshes and redraws the chart.
     */
    fun onProfitLossSettingChanged() {
        (getData().getDataSetByIndex(0) as CandleDataSet).apply {
            increasingColor = ColorService.getProfitColor()
            decreasingColor = ColorService.getLossColor()
        }
        data.notifyDataChanged()
        notifyDataSetChanged()
        invalidate()
    }

    /**
     * Holds one pass of toValuesGroup output. size counts candles only, because the average lists
     * can be shorter.
     */
    data class ValuesGroup(
            val kValues: ArrayList<CandleEntry>,
            val ma5AvgPxValues: ArrayList<Entry>,
            val ma10AvgPxValues: ArrayList<Entry>,
            val ma30AvgPxValues: ArrayList<Entry>
    ) {
        val size: Int
            get() = kValues.size
    }

    /**
     * Returns null when there is no candle data or it holds no sets. The as? cast yields null
     * instead of throwing if the set has another type.
     */
    override fun getFirstDataSet(): DataSet<CandleEntry>? {
        val candleData = candleData ?: return null
        return if (candleData.dataSetCount > 0) {
            (candleData.getDataSetByIndex(0) as? DataSet<CandleEntry>)
        } else {
            null
        }
    }

    /**
     * A null signal is ignored. Otherwise candles are searched from newest to oldest, and the
     * first one whose time equals klinetime is scrolled to. Its marker is shown only when the
     * touch listener is a CustomBarLineChartTouchListener. If no candle matches, nothing happens.
     */
    fun setLastReceiveIndexSignal(lastReceiveIndexSignal: IndexSignal?) {
        if (lastReceiveIndexSignal == null) {
            return
        }
        val entryCount = getFirstDataSet()?.entryCount ?: 0
        for (i in entryCount - 1 downTo 0) {
            val entry = getFirstDataSet()?.getEntryForIndex(i)
            if (entry != null && lastReceiveIndexSignal.klinetime == entry.time) {
                Log.d("KLineChart", "moveViewToX, x = ${entry.x}")
                moveViewToX(entry.x)
                (onTouchListener as? CustomBarLineChartTouchListener)?.showMarker(entry, lastReceiveIndexSignal)
                break
            }
        }
    }

    override fun updateLatestQuote(quote: Quote): Boolean {
        // With fewer than two entries, the method returns true without touching the chart or the
        // price line.
        if (data == null || data.entryCount < 2) {
            return true
        }
        val dataSet = candleData.getDataSetByIndex(0) as CandleDataSet
        val lastEntry = dataSet.getLastEntry()!! as CandleEntry

        Log.d("updateLatestQuote", "quote.closePx:${quote.closePx}")
        // The first access here creates latestPxLine and adds it to the right axis. The line's
        // position and label follow closePx, with 4 decimals below 1000 and 2 otherwise.
        latestPxLine.openlimit = quote.closePx.toFloat()
        if (quote.closePx < 1000) {
            latestPxLine.label = quote.closePx.toYuan(4).toPlainString()
        } else {
            latestPxLine.label = quote.closePx.toYuan(2).toPlainString()
        }


        val entryIntervalTimestamp = getEntryIntervalTimestamp()
        // An interval of 0 skips the update, which avoids a division by zero. The method then
        // returns false after redrawing.
        if (entryIntervalTimestamp != 0) {
            // Integer division puts both times into interval buckets. For example, with an
            // interval of 60 and a last entry time of 120, a quote at 170 gives 170/60 = 2 =
            // 120/60, so the last candle's high and low widen to latestPx, its close becomes
            // closePx, and the method returns true. A quote at 180 gives bucket 3, so the candle
            // is left unchanged and the method returns false.
            if (quote.tradeTime / entryIntervalTimestamp == lastEntry.time / entryIntervalTimestamp) {
                if (quote.latestPx > lastEntry.high) {
                    lastEntry.high = quote.latestPx.toFloat()
                }
                if (quote.latestPx < lastEntry.low) {
                    lastEntry.low = quote.latestPx.toFloat()
                }
                lastEntry.close = quote.closePx.toFloat()
                invalidate()
                return true
            }
        }
        invalidate()
        return false
    }
}
