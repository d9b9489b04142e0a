/*
 * Draws a single close-price line chart on the right axis, with horizontal price lines for the
 * latest price, an open order and up/down items. setNewData builds or replaces the line from
 * K-lines, setLoadMoreData puts older K-lines in front, setIncrementData appends newer ones, and
 * updateLatestQuote moves or extends the last point from a live quote. All of them share the one
 * LineDataSet labelled DATA_SET_LABEL_CLOSE, whose entries keep x equal to their list index and
 * carry tradeTime in their data field. The order and upDownOrderList setters only add or remove
 * limit lines on axisRight and then redraw.
 */
package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.components.CustomLimitLine
import ai.rrr.rwp.chart.listener.CeyiceChartTouchListener
import ai.rrr.rwp.chart.renderer.CustomYAxisRenderer
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.bean.GuessHistoryItemModel
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.breakEvenPrice
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toYuan

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.utils.Utils

open class TimeShareChart : BaseMainChart<Entry> {
    companion object {
        /**
         * Used as the line width of every up/down line built by getUpDownLine.
         */
        const val LIMIT_LINE_HEIGHT = 0.5f
        /**
         * Label that getFirstDataSet, setNewData and updateLatestQuote use to find the close-price
         * data set.
         */
        const val DATA_SET_LABEL_CLOSE = "close"
        const val TAG = "MinLineChart"
    }

    /**
     * Holds the most recent line built by the upDownOrderList setter; lineList is what tracks
     * lines for later removal.
     */
    private var line: CustomLimitLine? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    //最新价线
    private val latestPxLine by lazy {
        // The line adds itself to axisRight on first access. It first appears when
        // updateLatestQuote, setNewData or setIncrementData reads it. Its label is filled with
        // borderColor.
        CustomLimitLine().apply {
            lineWidth = 1f
            lineColor = ContextCompat.getColor(context, R.color.chart_latest_price_line)
            labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
            textColor = Color.WHITE
            textSize = 13f
            paddingY = 1f
            isFillEnable = true
            borderColor = ContextCompat.getColor(context, R.color.border_color)
            fillColor = borderColor
            axisRight.addLimitLine(this)
        }
    }

    //建仓价线
    private val openPxLine by lazy {
        // Like the other order lines, it registers itself on axisRight when first read, so the
        // order setter's contains checks keep it from being added twice.
        CustomLimitLine().apply {
            lineWidth = 0.5f
            lineColor = ContextCompat.getColor(context, R.color.chart_open_order)
            label = "建仓价"
            labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            textColor = lineColor
            textSize = 10f
            enableDashedLine(10f, 10f, 0f)
            isBorderEnable = true
            isFillEnable = false
            borderColor = lineColor
            fillColor = ContextCompat.getColor(context, R.color.chart_left_limit_line_label_bg_color)
            typeface = Typeface.DEFAULT_BOLD
            axisRight.addLimitLine(this)
        }
    }

    //保本价线
    private val breakEvenLine by lazy {
        CustomLimitLine().apply {
            lineWidth = 0.5f
            lineColor = ContextCompat.getColor(context, R.color.chart_break_even_line)
            label = context.resources.getString(R.string.guaranteed_price)
            labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            textColor = lineColor
            textSize = 10f
            enableDashedLine(10f, 10f, 0f)
            isBorderEnable = true
            isFillEnable = false
            borderColor = lineColor
            fillColor = ContextCompat.getColor(context, R.color.chart_left_limit_line_label_bg_color)
            typeface = Typeface.DEFAULT_BOLD
            axisRight.addLimitLine(this)
        }
    }

    //止盈价线
    private val takeProfitLine by lazy {
        CustomLimitLine().apply {
            lineWidth = 0.5f
            lineColor = ContextCompat.getColor(context, R.color.chart_take_profit_line)
            label = context.resources.getString(R.string.take_profit_price)
            labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            textColor = lineColor
            textSize = 10f
            enableDashedLine(10f, 10f, 0f)
            isBorderEnable = true
            isFillEnable = false
            borderColor = lineColor
            fillColor = ContextCompat.getColor(context, R.color.chart_left_limit_line_label_bg_color)
            axisRight.addLimitLine(this)
        }
    }

    //止损价线
    private val stopLossLine by lazy {
        CustomLimitLine().apply {
            lineWidth = 0.5f
            lineColor = ContextCompat.getColor(context, R.color.chart_stop_loss_line)
            label = context.resources.getString(R.string.stop_loss_price)
            labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            textColor = lineColor
            textSize = 10f
            enableDashedLine(10f, 10f, 0f)
            isBorderEnable = true
            isFillEnable = false
            borderColor = lineColor
            fillColor = ContextCompat.getColor(context, R.color.chart_left_limit_line_label_bg_color)
            axisRight.addLimitLine(this)
        }
    }

    init {
        // Runs after the superclass constructor, so the overridden getDragOffsetX below supplies
        // the value.
        setDragOffsetX(getDragOffsetX())
    }

    //持仓
    var order: Order? = null
        set(value) {
            // Stores the order first, so the field reflects the new value even if updating the
            // lines throws.
            field = value
            try {
                if (value == null) {
                    // Reading a lazy line for the first time creates it and adds it to the axis,
                    // so this removal also covers lines never shown before.
                    axisRight.removeLimitLine(openPxLine)
                    axisRight.removeLimitLine(breakEvenLine)
                    axisRight.removeLimitLine(takeProfitLine)
                    axisRight.removeLimitLine(stopLossLine)
                } else {
                    if (!axisRight.limitLines.contains(openPxLine)) {
                        axisRight.addLimitLine(openPxLine)
                    }

                    // For coupon-bought orders the break-even line is hidden. The price is still
                    // written below.
                    if (value.isCouponBuy) {
                        axisRight.removeLimitLine(breakEvenLine)
                    } else {
                        if (!axisRight.limitLines.contains(breakEvenLine)) {
                            axisRight.addLimitLine(breakEvenLine)
                        }
                    }
                    // A zero spprice or slprice means there is no level to show, so the matching
                    // line is removed instead of being drawn at 0.
                    if (value.spprice == 0.0) {
                        axisRight.removeLimitLine(takeProfitLine)
                    } else {
                        if (!axisRight.limitLines.contains(takeProfitLine)) {
                            axisRight.addLimitLine(takeProfitLine)
                        }
                    }

                    if (value.slprice == 0.0) {
                        axisRight.removeLimitLine(stopLossLine)
                    } else {
                        if (!axisRight.limitLines.contains(stopLossLine)) {
                            axisRight.addLimitLine(stopLossLine)
                        }
                    }

                    // All four levels are set even when a line was just removed, so a line added
                    // again later starts from the current order's price.
                    openPxLine.openlimit = value.openprice.toFloat()
                    breakEvenLine.openlimit = value.breakEvenPrice.toFloat()
                    takeProfitLine.openlimit = value.spprice.toFloat()
                    stopLossLine.openlimit = value.slprice.toFloat()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after the try block, so the chart redraws even when updating the lines failed.
            invalidate()
        }


    //上下证
    var upDownOrderList: java.util.ArrayList<GuessHistoryItemModel>? = null
        set(value) {
            Log.d("upDownOrderList", "----")
            // Every assignment, null or not, first clears the lines tracked in lineList, so lines
            // from an earlier list never pile up.
            field = value
            try {
                if (value == null) {
                    // Only the previous up/down lines are removed from the right axis; the order
                    // and latest-price lines stay.
                    lineList.forEach { axisRight.removeLimitLine(it) }
                    lineList.clear()
                } else {
                    lineList.forEach { axisRight.removeLimitLine(it) }
                    lineList.clear()
                    for (item: GuessHistoryItemModel in value) {
                        // Only items with close_type 3 produce a line. The first match ends the
                        // loop, so at most one line is shown.
                        if (item.close_type != null && item.close_type == 3) {
                            // The value after one division by 100 becomes the line's y level, and
                            // the label divides by 100 once more. For example, 345600 gives a
                            // level of 3456 and a label of "34.56".
                            var yuan: Float = (item.open_price_e4!! / 100).toFloat()
                            // The colour pair flips with the profit colour setting. When it is
                            // set, bs_flag 2 gets txt_money_red and any other value gets
                            // txt_green. Otherwise the two colours swap.
                            if (ColorService.isProfitRedGreenLoss()) {
                                line = getUpDownLine(
                                    item.period.toString() + "分钟(" + (
                                        yuan / 100).toBigDecimalFormatString(
                                        "0.00"
                                    ) + ")",
                                    if (item.bs_flag != null && item.bs_flag!! == 2) R.color.txt_money_red else R.color.txt_green
                                )
                            } else {
                                line = getUpDownLine(
                                    item.period.toString() + "分钟(" + (
                                        yuan / 100).toBigDecimalFormatString(
                                        "0.00"
                                    ) + ")",
                                    if (item.bs_flag != null && item.bs_flag!! == 2) R.color.txt_green else R.color.txt_money_red
                                )
                            }

                            line!!.openlimit = yuan
                            lineList.add(line!!)

                            // getUpDownLine has already added the line to axisRight, so this check
                            // normally finds it and adds nothing.
                            if (!axisRight.limitLines.contains(line!!)) {
                                axisRight.addLimitLine(line!!)
                            }
                            //只显示第一条符合条件的线
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("upDownOrderList", "e----" + e.message)
            }
            invalidate()
        }
    /**
     * Lines created by the upDownOrderList setter. It is the only record used to remove them on
     * the next assignment.
     */
    private var lineList: ArrayList<CustomLimitLine> = java.util.ArrayList()

    private fun getUpDownLine(
        title: String,
        @ColorRes colorRes: Int
    ): CustomLimitLine {
        // Always returns a new line that is already attached to axisRight. The caller must track
        // it, or it stays on the axis.
        val line = CustomLimitLine()
        line.lineWidth = LIMIT_LINE_HEIGHT
        line.lineColor = ContextCompat.getColor(context, colorRes)
        line.setLabel(title)
        line.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        line.textColor = line.lineColor
        line.textSize = 10f

        line.enableDashedLine(10f, 10f, 0f)
        line.isBorderEnable = true
        line.isFillEnable = false
        line.borderColor = line.lineColor
        line.fillColor = ContextCompat.getColor(context, R.color.chart_left_limit_line_label_bg_color)
        line.typeface = Typeface.DEFAULT_BOLD
        axisRight.addLimitLine(line)
        return line
    }

    override fun getDragOffsetX(): Float {
        // Example: a 1080 px wide screen gives 1080 − 667.44 = 412.56 px, which px2dp then turns
        // into dp for the current density.
        val screenWidth = ScreenUtils.getScreenWidth()
        val offset = SizeUtils.px2dp(screenWidth - screenWidth * 0.618f)
        return offset.toFloat()
    }



    override fun init() {
        super.init()
        // Replaces the right-axis renderer after the superclass has set up its own. The custom
        // limit lines sit on the right axis.
        mAxisRendererRight =
            CustomYAxisRenderer(context, mViewPortHandler, mAxisRight, mRightAxisTransformer)
    }

    override fun createChartTouchListener(): ChartTouchListener<out Chart<*>>? {
        // Swaps the default touch handling for CeyiceChartTouchListener. isCeyiceMode reads that
        // listener's touch mode.
        return CeyiceChartTouchListener(
            this,
            mViewPortHandler.matrixTouch, 3f
        )
    }


    /**
     * @return true 更新成功
     */
    override fun updateLatestQuote(quote: Quote): Boolean {
        //更新K线
        data ?: return true

        // Without data or entries there is nothing to update, and true is returned so the caller
        // does not reload.
        data.takeIf { it.entryCount != 0 } ?: return true

        val dataSet = (data as CombinedData).getDataSetByLabel(
            DATA_SET_LABEL_CLOSE,
            true
        ) as LineDataSet
        //取出最后一个点
        var entry = dataSet.getEntryForIndex(data.entryCount - 1)
        val latestTime = quote.tradeTime
        val lastTime = entry.time

        val dTime = latestTime - lastTime
        if (dTime in 0..getEntryIntervalTimestamp()*2) {
            if (dTime > getEntryIntervalTimestamp()) {
                //加点
                entry.icon = null
                entry = Entry(
                    data.entryCount.toFloat(),
                    quote.closePx.toFloat(),
                    ContextCompat.getDrawable(context, R.drawable.chart_ic_quote_marker)
                ).apply {
                    this.data = quote.tradeTime
                }
                dataSet.addEntry(entry)
                // Re-reads the last entry so that the price line below follows the point that was
                // just appended.
                entry = dataSet.getEntryForIndex(data.entryCount - 1)
                Log.d(TAG, "add new entry dTime = $dTime")
            } else {
                //更新现在的点
                entry.y = quote.closePx.toFloat()
                Log.d(TAG, "update entry dTime = $dTime")
            }

            latestPxLine.apply {
                openlimit = entry.y
                var currentPrice: String? = quote.closePx.toYuan(2).toPlainString()
                // Prices under 1000 use toYuan(4) instead of toYuan(2) for the label. The line's
                // level is the raw entry y.
                if (quote.closePx < 1000) {
                    currentPrice = quote.closePx.toYuan(4).toPlainString()
                }
                label = currentPrice
            }

            //refresh chart
            (data as CombinedData).notifyDataChanged()
            notifyDataSetChanged()

            invalidate()
            return true
        } else {
            Log.d(TAG, "reload data dTime = $dTime")
            return false
        }
    }

    /**
     * return true 加载成功
     */
    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        // An empty page means no older data is left, so paging is turned off and the call counts
        // as a success.
        if (lines.isEmpty()) {
            setLoadMoreEnabled(false)
            return true
        }

        if (data == null || data.dataSetCount == 0) {
            // With no chart yet, the page becomes the whole chart. It returns false because
            // nothing was prepended.
            setNewData(lines)
            return false
        }

        // Older data does not get the quote marker. The marker stays on the newest point.
        val newEntries = toClosePxValues(lines, false)
        val oldEntries = getFirstDataSet()?.values ?: arrayListOf()
        val oldFirstEntryTradeTime = getFirstEntry()!!.time
        //检查时间戳是否连接
        if (oldFirstEntryTradeTime - lines.lastOrNull()!!.tradeTime != getEntryIntervalTimestamp()) {
            return false
        }

        // Existing entries are renumbered after the older ones. With 50 older and 200 existing
        // entries, the existing x values become 50..249.
        var startIndex = newEntries.size
        oldEntries.forEach {
            it.x = startIndex++.toFloat()
            newEntries.add(it)
        }

        // 加载更多数据
        getFirstDataSet()?.values = newEntries

        (data as CombinedData).notifyDataChanged()
        notifyDataSetChanged()

        val screenWidth = ScreenUtils.getScreenWidth()
        if (!landscape) {
            // In portrait the width per entry comes from the new total entry count, so the visible
            // range changes as more data is loaded.
            val avgSize = screenWidth * 1f / data.entryCount
            adjustVisibleXRange(avgSize, 6f)
            zoomToCenter(
                3f,
                1f
            )
        }

        invalidate()

        return true
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        Log.d(TAG, "setNewData")

        // Entries get x values from 0 upwards, and only the last one gets the marker icon.
        val entries = toClosePxValues(lines)
        // Reuses the existing close data set when there is one, which keeps the limit lines and
        // styling. Otherwise it builds a new CombinedData holding one line data set.
        if (data != null && data.dataSetCount > 0) {
            val lineDataSet = lineData.getDataSetByLabel(
                DATA_SET_LABEL_CLOSE,
                true
            ) as LineDataSet
            lineDataSet.values = entries
            Log.d(TAG, "lineDataSet--1:" + entries)
        } else {
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(createLineDataSet(entries))
            val lineData = LineData(dataSets)
            val mCombinedData = CombinedData()
            mCombinedData.setData(lineData)
            data = mCombinedData
            Log.d(TAG, "lineDataSet--2:" + entries)


        }

        // The latest-price line is taken from the last K-line's close, using 4 decimals below 1000
        // and 2 otherwise, as in updateLatestQuote.
        if (data.entryCount > 0) {
            if (lines.last().close < 1000) {
                (latestPxLine as CustomLimitLine).let {
                    it.label = lines.last().close.toYuan(4).toPlainString()
                    it.openlimit = lines.last().close.toFloat()
                }
            } else {
                (latestPxLine as CustomLimitLine).let {
                    it.label = lines.last().close.toYuan(2).toPlainString()
                    it.openlimit = lines.last().close.toFloat()
                }
            }
        }

        //refresh chart
        (data as CombinedData).notifyDataChanged()
        notifyDataSetChanged()
        if (!landscape) {
            val screenWidth = ScreenUtils.getScreenWidth()
            // Here the width per entry uses config.count instead of the actual entry count, as
            // setLoadMoreData does.
            val avgSize = screenWidth * 1f / config.count
            adjustVisibleXRange(avgSize, 6f)
            zoomToCenter(
                3f,
                1f
            )
        }
        // Always scrolls to the newest point after loading fresh data. setIncrementData does this
        // only on request.
        movePointToRight()
    }

    fun setIncrementData(lines: ArrayList<KLine>) {
        // Java-friendly overload that appends without scrolling and drops the result.
        setIncrementData(lines, moveToRight = false)
    }

    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        if (lines.isEmpty()) {
            return true
        }

        if (data == null || data.dataSetCount == 0) {
            setNewData(lines)
            return false
        }
        val oldLastEntryTradeTime = getLastEntry()!!.time
        //检查时间戳是否连接
        if (lines.firstOrNull()!!.tradeTime - oldLastEntryTradeTime > getEntryIntervalTimestamp()) {
            return false
        }

        // Copies the current values so the list can be edited before it is assigned back in one
        // step.
        val oldEntries = ArrayList(getFirstDataSet()?.values ?: arrayListOf<Entry>())

        //如果只是更新最后一个点，则删除最后一个点取而代之
        if (lines.firstOrNull()!!.tradeTime == oldLastEntryTradeTime) {
            // When the first new K-line has the same tradeTime as the last point, that point is
            // dropped and the new one takes its place. For example, 100 entries become 99 and the
            // new entries start at x = 99.
            oldEntries.lastOrNull()?.apply {
                oldEntries.remove(this)
            }
        }

        val newEntries = toClosePxValues(lines)
        var startIndex = oldEntries.size
        // Clears the marker on every old point. The last new entry from toClosePxValues brings the
        // only marker.
        oldEntries.forEach {
            it.icon = null
        }
        newEntries.forEach {
            it.x = startIndex++.toFloat()
            oldEntries.add(it)
        }
        getFirstDataSet()?.values = oldEntries

        //更新最新价格线
        if (data.entryCount > 0) {
            if (lines.last().close < 1000) {
                (latestPxLine as CustomLimitLine).let {
                    it.label = lines.last().close.toYuan(4).toPlainString()
                    it.openlimit = lines.last().close.toFloat()
                }
            } else {
                (latestPxLine as CustomLimitLine).let {
                    it.label = lines.last().close.toYuan(2).toPlainString()
                    it.openlimit = lines.last().close.toFloat()
                }
            }
        }

        //refresh chart
        (data as CombinedData).notifyDataChanged()
        notifyDataSetChanged()
        if (moveToRight) {
            movePointToRight()
        }
        return true
    }

    override fun getFirstDataSet(): DataSet<Entry>? {
        var dataSet: DataSet<Entry>? = null
        // The data set is looked up by label, ignoring case. The safe cast gives null instead of
        // throwing when the set is not a DataSet<Entry>.
        if (lineData != null && lineData.dataSetCount > 0) {
            dataSet = lineData.getDataSetByLabel(
                DATA_SET_LABEL_CLOSE,
                true
            ) as? DataSet<Entry>
        }
        return dataSet
    }

    private fun toClosePxValues(lines: ArrayList<KLine>, addLastEntryIcon: Boolean = true): ArrayList<Entry> {
        val entries = arrayListOf<Entry>()
        var i=0f
        lines.forEach {
            Log.d("toClosePxValues","toClosePxValues:index:"+i+",close:"+it.close.toFloat())
            val entry = Entry(i, it.close.toFloat(), null).apply {
                data = it.tradeTime
            }
            // The marker goes only on the entry whose index equals the last index, and only when
            // addLastEntryIcon is true.
            if (addLastEntryIcon && i == lines.size - 1f) {
                entry.icon = ContextCompat.getDrawable(context, R.drawable.chart_ic_quote_marker)
            }
            entries.add(entry)
            i++
        }
        return entries
    }

    open fun createLineDataSet(entries: ArrayList<Entry>): LineDataSet {
        val set = LineDataSet(entries, DATA_SET_LABEL_CLOSE)
        val color = R.color.chart_time_share_border
        set.color = ContextCompat.getColor(context, color)
        set.lineWidth = 1f
        set.setDrawCircleHole(false)
        set.setDrawIcons(true)
        set.isHighlightEnabled = true
        set.highLightColor = ContextCompat.getColor(context, R.color.highlight_line_color)
        set.valueTextSize = 9f
        set.setDrawFilled(true)
        set.formLineWidth = 1f
        set.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        set.formSize = 15f
        set.setDrawValues(false)
        set.setDrawCircles(false)
        // Binds the line to the right axis, the same axis that holds all the limit lines, so the
        // lines and the price share one scale.
        set.axisDependency = YAxis.AxisDependency.RIGHT

        // API 18 and above get the gradient drawable. Older versions get a flat fill colour.
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            val drawable = ContextCompat.getDrawable(context, R.drawable.chart_fade_blue)
            set.fillDrawable = drawable
        } else {
            set.fillColor = ContextCompat.getColor(context, R.color.chart_fill_color)
        }
        return set
    }

    fun isCeyiceMode(): Boolean {
        // Compares the touch listener's mode with 7. highlightValues uses this to decide whether
        // to send a two-point selection.
        return mChartTouchListener.touchMode == 7
    }

    override fun highlightValues(highs: Array<out Highlight>?) {
        // The normal highlight always runs first. The extra callback fires only when the listener
        // is a LineChartOnValueSelectedListener, the mode check passes and at least two highlights
        // exist.
        super.highlightValues(highs)
        if (mSelectionListener is LineChartOnValueSelectedListener
            && highs != null && isCeyiceMode()
            && highs.size >= 2
        ) {
            // Only the first two highlights are used. Each is turned back into its entry so the
            // listener gets both points with their highlights.
            val entry1 = mData.getEntryForHighlight(highs[0])
            val entry2 = mData.getEntryForHighlight(highs[1])
            val selectionListener = mSelectionListener as LineChartOnValueSelectedListener

            selectionListener.onCeyiceValueSelected(
                entry1,
                highs[0],
                entry2,
                highs[1]
            )
        }
    }
}
