package ai.rrr.rwp.chart.charts

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.chart.utils.EntryAddition
import ai.rrr.rwp.chart.utils.getTime
import ai.rrr.rwp.chart.utils.movePointToRight
import ai.rrr.rwp.chart.utils.replace
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote
import android.content.Context
import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class BOLLQuotaChart(context: Context) : QuotaChart(context) {

    companion object {
        const val DATA_SET_LABEL_UP = "up"
        const val DATA_SET_LABEL_MB = "mb"
        const val DATA_SET_LABEL_DN = "dn"
    }

    val klines = ArrayList<KLine>()

    /**
     * Returns true without touching the chart; BOLL lines only change through full or incremental
     * K-line data.
     */
    override fun updateLatestQuote(quote: Quote): Boolean {
        // 不处理行情更新
        return true
    }

    override fun setLoadMoreData(lines: ArrayList<KLine>): Boolean {
        // Older lines go first, then the ones already held, so indices stay in time order before
        // setNewData rebuilds everything.
        setNewData(ArrayList<KLine>().also {
            it.addAll(lines)
            it.addAll(klines)
        })
        return true
    }

    override fun setNewData(lines: ArrayList<KLine>) {
        // Must run before klines is replaced and before the loop, which casts each line's BOLL
        // entry from data.
        mountBoll(lines)
        klines.replace(lines)

        val upEntity = ArrayList<Entry>()
        val mbEntity = ArrayList<Entry>()
        val dnEntity = ArrayList<Entry>()
        klines.forEachIndexed { index, kLine ->
            val time = kLine.tradeTime
            val boll = kLine.data["DATA_KEY_BOLL_ENTRY"] as BOLL
            val linesCnt = toDesc(boll)
            // A zero in any band marks a value not yet available, so that index gets no point on
            // any of the three lines; all three lists stay equal in length.
            if (boll.up != 0F && boll.mb != 0F && boll.dn != 0F) {
                upEntity.add(
                    Entry(
                        index.toFloat(),
                        boll.up,
                        EntryAddition(
                            time,
                            kMa = linesCnt
                        )
                    )
                )
                mbEntity.add(
                    Entry(
                        index.toFloat(),
                        boll.mb,
                        EntryAddition(
                            time,
                            kMa = linesCnt
                        )
                    )
                )
                dnEntity.add(
                    Entry(
                        index.toFloat(),
                        boll.dn,
                        EntryAddition(
                            time,
                            kMa = linesCnt
                        )
                    )
                )

            }
        }

        val ld = data
        // Reuses the existing datasets found by label, so styling set at creation is kept and only
        // values are swapped.
        if (ld != null && ld.dataSetCount > 0) {
            val dataSetUp = lineData.getDataSetByLabel(DATA_SET_LABEL_UP, true) as LineDataSet
            val dataSetMb = lineData.getDataSetByLabel(DATA_SET_LABEL_MB, true) as LineDataSet
            val dataSetDn = lineData.getDataSetByLabel(DATA_SET_LABEL_DN, true) as LineDataSet

            dataSetUp.values = upEntity
            dataSetMb.values = mbEntity
            dataSetDn.values = dnEntity

            data.notifyDataChanged()
            notifyDataSetChanged()
        } else {
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(
                createLineDataSet(
                    upEntity,
                    DATA_SET_LABEL_UP,
                    ContextCompat.getColor(context, R.color.chart_ma5_line)
                )
            )
            dataSets.add(
                createLineDataSet(
                    mbEntity,
                    DATA_SET_LABEL_MB,
                    ContextCompat.getColor(context, R.color.chart_ma10_line)
                ).also {
                    // Only the middle band can be highlighted.
                    it.isHighlightEnabled = true
                }
            )
            dataSets.add(
                createLineDataSet(
                    dnEntity,
                    DATA_SET_LABEL_DN,
                    ContextCompat.getColor(context, R.color.chart_ma30_line)
                )
            )

            val lineData = LineData(dataSets)
            val combinedData = CombinedData()
            combinedData.setData(lineData)
            data = combinedData

            data.notifyDataChanged()
            notifyDataSetChanged()
        }
    }

    override fun setIncrementData(lines: ArrayList<KLine>, moveToRight: Boolean): Boolean {
        // Dataset 0 is the up band; its last entry time is compared with the first incoming line.
        val dataSet = data.getDataSetByIndex(0) as DataSet<*>
        val lastDataSetTimestamp = dataSet.values?.lastOrNull()?.getTime()

        // 替换最后一根k线
        val lastKLineTimestamp = lines.firstOrNull()?.tradeTime
        // Equal times mean the first incoming line updates the last held line, so the old one is
        // dropped before appending; e.g. held 10:00,10:01 plus new 10:01,10:02 gives
        // 10:00,10:01,10:02.
        if (lastDataSetTimestamp == lastKLineTimestamp) {
            // Throws if klines is empty while the times match, for instance both null.
            klines.removeAt(klines.size - 1)
        }
        setNewData(ArrayList<KLine>().also {
            it.addAll(klines)
            it.addAll(lines)
        })
        if (moveToRight) {
            movePointToRight()
        }
        return true
    }

}
