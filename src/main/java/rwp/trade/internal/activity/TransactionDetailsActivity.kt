/*
 * Shows trade details fetched from TradeClient, 20 per request, in a pull-to-refresh list wrapped
 * by a LoadSir load service. onCreate inflates the layout, and initView wires the list, the
 * refresh and load-more listeners and the reload callback, each of which calls loadData. loadData
 * asks for page 1 on refresh, or for one past the last filled page on load-more. It disposes any
 * request still running, so only the newest response updates the adapter, the page counter and the
 * load state.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.TradeDetail
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.design.ColorService
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import rwp.trade.R
import unnamed.createVerticalDividerItemDecoration

@Route(path = "/trade/transaction_details")
class TransactionDetailsActivity : BaseActivity() {

    /**
     * Last page number that came back with at least one item; only onNext advances it.
     */
    private var page = 1
    private var loadService: LoadService<Any>? = null
    private var disposable: Disposable? = null
    /**
     * Rows show only hour and minute, in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("HH:mm")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_details)

        // initView has already started a load, so this second call disposes that request and
        // replaces it.
        initView()
        loadData()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(
                    context,
                    ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_1dp)!!))
            adapter = this@TransactionDetailsActivity.adapter
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener {
            loadData(true)
        }

        // LoadSir runs this callback on reload, which shows the loading state again before asking
        // for page 1.
        loadService = LoadSir.getDefault().register(findViewById<SmartRefreshLayout>(R.id.refresh_layout)) {
            loadService?.showLoading()
            loadData()
        }
        loadService?.showLoading()
        loadData()
    }

    private fun loadData(loadMore: Boolean = false) {
        // With this.page at 3, load-more asks for page 4 and a refresh asks for page 1; the shared
        // counter changes only after a non-empty reply.
        val page = if (loadMore) {
            this.page + 1
        } else {
            1
        }
        val params = JSONObject().apply {
            put("page", "$page")
            put("count", "20")
        }
        // Disposing first keeps an older, slower response from overwriting newer data.
        disposable?.dispose()
        disposable = TradeClient.api.getTradeDetail(params).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (loadMore) {
                        // A failed load-more only ends the footer spinner and keeps the rows
                        // already shown, while a failed first load or refresh swaps in the error
                        // view.
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore(false)
                    } else {
                        loadService?.showError()
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                }, onNext = {
                    val deals = it.info?.datas ?: ArrayList()
                    if (loadMore) {
                        adapter.addData(deals)
                        // An empty load-more page is read as the end of the list.
                        if (deals.isEmpty()) {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmoreWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore()
                        }
                    } else {
                        adapter.setNewData(deals)
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
                        loadService?.showSuccess()
                        // On an empty first page, showSuccess is followed by showEmpty, and
                        // load-more is turned off.
                        if (deals.isEmpty()) {
                            loadService?.showEmpty()
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmoreWithNoMoreData()
                        }
                    }
                    if (deals.isNotEmpty()) {
                        // After an empty reply the counter keeps its old value, so the next
                        // load-more asks for that same page number again.
                        this.page = page
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                })

    }

    /**
     * Built on first access when initView assigns it to the RecyclerView.
     */
    private val adapter by lazy { object : BaseQuickAdapter<TradeDetail, BaseViewHolder>(R.layout.item_trade_detail) {
        override fun convert(helper: BaseViewHolder?, item: TradeDetail) {
            helper?.setText(R.id.tv_time, dateFormat.format(Date(item.time.toMillisecond())))
            helper?.setText(R.id.tv_price, item.price.toYuan(2).toPlainString())
            // A bsflag of 2 selects the buy_long label, and any other value selects buy_short.
            helper?.setText(R.id.tv_label, resources.getString(if (item.bsflag == 2) R.string.buy_long else R.string.buy_short))
            // The same bsflag check picks the profit or loss color through ColorService.
            helper?.setTextColor(ai.rrr.rwp.chart.R.id.tv_label, ColorService.getProfitOrLossColor { item.bsflag == 2 })
        }
    } }
}
