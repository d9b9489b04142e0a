/*
 * Shows an agent's rebate earnings as a bar chart of daily balances, loading them on create and
 * again when the status view's retry is tapped. loadData sets the overall total and passes the day
 * list to displayData, which stores it and selects the last bar. That selection runs the chart
 * listener, which sets dayInfo and the headline amount and date. The detail button then sends
 * every trade date, the selected day's position and its balance to the report route.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.chart.utils.time
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.AgentDayInfo
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_rebate_detail.*

@Route(path = "/broker/rebate_detail")
class RebateDetailActivity : BaseActivity() {

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    private var loadService: LoadService<*>? = null
    // Assigned in displayData before the chart gets entries, so the selection listener always has
    // a list to search.
    private lateinit var datas: ArrayList<AgentDayInfo>
    private lateinit var dayInfo: AgentDayInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebate_detail)
        initView()
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        tab_layout.addTab(tab_layout.newTab().setText("日收益"))
        tab_layout.addTab(tab_layout.newTab().setText("月收益"))

        chart_view.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() = Unit

            override fun onValueSelected(e: Entry, h: Highlight?) {
                val date = e.time
                // The bar is matched back to its day by trade date, not by index; with no match,
                // dayInfo and both labels keep their previous values.
                datas.find { it.trade_date == date }?.let {
                    dayInfo = it
                    // The "#.##" pattern drops trailing zeros here, while the total uses "0.00"
                    // and always shows two decimals.
                    tv_rebate.text = "+${(dayInfo.balance.toYuan(2).toFormatString("#.##"))}"
                    tv_rebate_date.text = dateFormat.format(it.trade_date.toMillisecond())
                }
            }
        })

        btn_rebate_detail.setOnClickListener {
            // dayInfo is only set once a bar has been selected
            if (::dayInfo.isInitialized && dayInfo.balance > 0) {
                val times = ArrayList(datas.map { it.trade_date })
                // The position is taken from datas, whose order is the same as times, so the
                // report can open at the selected day.
                val currentIndex = datas.indexOf(dayInfo)
                ARouter.getInstance()
                        .build("/broker/rebate_report")
                        .withSerializable("times", times)
                        .withInt("currentIndex", currentIndex)
                        .withInt("total", dayInfo.balance)
                        .navigation()
            }
        }

        // This runs before loadData in onCreate, so showLoading finds the service already
        // registered; the callback reloads on retry.
        loadService = LoadSir.getDefault().register(sv) { loadData() }
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        loadService?.showLoading()

        TradeClient.api.getAgentDayInfo()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = { loadService?.showError() },
                        onNext = {
                            tv_total.text = "+${(it.info?.total_balance?.toYuan(2)?.toFormatString("0.00"))}"
                            val datas = it.info?.datas
                            if (datas.isNullOrEmpty()) {
                                // An absent or empty list leaves the chart and datas from any
                                // earlier load in place.
                                loadService?.showEmpty()
                            } else {
                                displayData(datas!!)
                                loadService?.showSuccess()
                            }
                        }
                )
    }

    private fun displayData(datas: ArrayList<AgentDayInfo>) {
        val entrys = ArrayList<BarEntry>()

        for ((index, item) in datas.withIndex()) {
            // The x value is the list position, so bars follow the server's order; y is the raw
            // balance before the yuan conversion that the labels apply.
            val entry = BarEntry(index.toFloat(), item.balance.toFloat())
            entry.data = item.trade_date
            entrys.add(entry)
        }

        this.datas = datas
        chart_view.setNewData(entrys)
        if (entrys.isNotEmpty()) {
            val lastEntry = entrys.last()
            // Passing true fires the selection listener, so the newest day fills the headline as
            // if tapped; with five days this selects x = 4.
            chart_view.highlightValue(Highlight(lastEntry.x, lastEntry.y, 0), true)
        }
    }
}
