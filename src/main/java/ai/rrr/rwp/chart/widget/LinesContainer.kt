/*
 * Contract for a chart that holds K-line data. It can be fed a whole new list, load-more pages,
 * increments or a live Quote, and it exposes its first and last Entry.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote

import com.github.mikephil.charting.data.Entry

import java.util.ArrayList

interface LinesContainer {

    /**
     * 设置新数据
     */
    fun setNewData(lines: ArrayList<KLine>)

    /**
     * 更新最新的实时行情数据到图表上
     */
    fun updateLatestQuote(quote: Quote): Boolean

    /**
     * 设置加载更多数据
     */
    fun setLoadMoreData(lines: ArrayList<KLine>): Boolean

    /**
     * 设置增量数据
     */
    fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean

    /**
     * container 中的第一个entry
     */
    fun getFirstEntry(): Entry?

    /**
     * container 中的最后一个entry
     */
    fun getLastEntry(): Entry?
}
