package ai.rrr.rwp.chart.utils

import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet

/**
 * Returns (data index, data-set index) of a highlight-enabled set, or (-1, -1) if none. The search
 * stops at the first match, so the earliest data object with a match is returned.
 */
fun CombinedData.getFirstHighlightEnabledDataSetIndex(): Pair<Int, Int> {
    var i = -1
    var j = -1

    outer@ for ((index, data) in this.allData.withIndex()) {
        for (d in 0 until data.dataSetCount) {
            // The cast fails at run time if a data set is not of this type.
            val dataSet = data.getDataSetByIndex(d) as IBarLineScatterCandleBubbleDataSet<*>
            if (dataSet.isHighlightEnabled) {
                i = index
                j = d
                break@outer
            }
        }
    }
    return Pair(i, j)
}
