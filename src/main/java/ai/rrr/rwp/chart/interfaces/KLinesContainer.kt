/*
 * The contract a chart implements to receive K-line lists, either as replacement, load-more or
 * increment data, plus latest quotes.
 */
package ai.rrr.rwp.chart.interfaces

import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote

/**
 * Holds K-line data and accepts live updates.
 */
interface KLinesContainer {

  fun setNewData(lines: ArrayList<KLine>)

  fun setLoadMoreData(lines: ArrayList<KLine>): Boolean

  fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean

  fun updateLatestQuote(quote: Quote): Boolean
}
