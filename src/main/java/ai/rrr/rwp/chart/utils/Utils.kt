/*
 * Provides small chart helpers: calendar comparisons of two millisecond timestamps in the device's
 * default time zone, a left-half test for a touch highlight, first and last entry lookups that
 * return null on empty data sets, scrolling a CombinedChart to its newest entry, and in-place
 * replacement of an ArrayList's contents. The functions share no state and can be called in any
 * order.
 */
package ai.rrr.rwp.chart.utils

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import java.util.Calendar

/**
 * 判断两个时间戳是否在同一天
 *
 */
fun isSameDate(millisecond1: Long, millisecond2: Long): Boolean {
    // Each timestamp gets its own Calendar from getInstance, so its fields are read in the default
    // time zone and locale.
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = millisecond1

    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = millisecond2

    val isSameYear = cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
    val isSameMonth = isSameYear && cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
    // Day of month alone matches across months, so the year and month checks are both needed; for
    // example, the 5th of March and the 5th of April differ only at the month check.
    val isSameDate = cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]

    return isSameYear && isSameMonth && isSameDate
}

/**
 * 判断两个时间戳是否在同一年
 *
 */
fun isSameYear(millisecond1: Long, millisecond2: Long): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = millisecond1

    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = millisecond2

    return cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
}

/**
 * 判断HighLight对象的x轴的触发位置是位于图表的左边还是右边
 *
 * @return 位于图表的为true, 反之为false
 */
fun Highlight.touchXOnChartViewLeft(chart: BarLineChartBase<*>): Boolean = xPx <= chart.width / 2.0

/**
 * 获取LineDataSet的最后一个Entry
 * 为空或者无数据时为null
 *
 * @return Entry
 */
fun <T : Entry> DataSet<T>.getLastEntry() = if (entryCount == 0) null else getEntryForIndex(entryCount - 1)

/**
 * 获取LineDataSet的第一个Entry
 * 为空或者无数据时为null
 *
 * @return Entry
 */
fun <T : Entry> DataSet<T>.getFirstEntry() = if (entryCount == 0) null else getEntryForIndex(0)

/**
 * 移动CombinedChart到最右边
 */
fun CombinedChart.movePointToRight() {
    // 取第一个dataSet, entity, x
    val dataSet = if ((lineData?.dataSetCount ?: 0) > 0) {
        // Data types are tried in the order line, bar, candle, bubble. The first type with at
        // least one data set wins, and only its first data set is used.
        lineData.getDataSetByIndex(0) as DataSet<*>
    } else if ((barData?.dataSetCount ?: 0) > 0) {
        barData.getDataSetByIndex(0) as DataSet<*>
    } else if ((candleData?.dataSetCount ?: 0) > 0) {
        candleData.getDataSetByIndex(0) as DataSet<*>
    } else if ((bubbleData?.dataSetCount ?: 0) > 0) {
        bubbleData.getDataSetByIndex(0) as DataSet<*>
    } else {
        // todo: 添加其他类型
        null
    }
    // The last item in that data set's values supplies the x to scroll to. With no data set, or an
    // empty one, the view stays where it is.
    val entity = dataSet?.values?.lastOrNull()
    if (entity != null) {
        this.moveViewToX(entity.x)
    }
}

/**
 * 替换ArrayList原本的数据
 *
 * @param list List<T>
 */
fun <T> java.util.ArrayList<T>.replace(list: java.util.ArrayList<T>) {
    // Clearing and then adding keeps this same list instance, so anything holding the reference
    // sees the new contents.
    this.clear()
    this.addAll(list)
}
