/*
 * Shows a broker's withdrawal orders as a list that is fetched in a single request. onCreate
 * builds the views and wraps the refresh layout in a LoadSir state holder, then calls loadData. On
 * success, loadData hands the orders to the adapter and switches the holder to content or empty;
 * on failure it switches to error. Pull-to-refresh and the holder's reload callback both call
 * loadData again, and row taps either copy the order id or open customer service.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.OtcBuyOrSellOrder
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import org.json.JSONObject
import rwp.user.export.Service
import java.text.SimpleDateFormat
import unnamed.createVerticalDividerItemDecoration

@Route(path = "/broker/agent_withdraw_history")
class BrokerWithdrawHistoryActivity : BaseActivity() {

    /**
     * Created lazily on first use in onSuccess; each load replaces its data through setNewData, so
     * rows never accumulate across refreshes.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<OtcBuyOrSellOrder, BaseViewHolder>(R.layout.item_recharge_withdraw_history) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: OtcBuyOrSellOrder) {
                // Status -99 shows the cancel text, 3 shows the done text, and any other value
                // shows the in-progress text. The ll_order block is hidden for every status except
                // 3.
                helper
                    .setImageResource(R.id.iv, R.drawable.ic_money)
                    .setGone(R.id.rl_amount, false)
                    .setText(R.id.tv_status, when (item.status) {
                        -99 -> getString(R.string.buyer_cancel)
                        3 -> getString(R.string.deal_done)
                        else -> getString(R.string.underway)
                    })
                    .setText(R.id.tv_desc, getString(R.string.withdraw))
                    .setText(R.id.tv_order_no, item.showid)
                    .setText(R.id.tv_time, item.createtime?.toMillisecond()?.let { DATE_FORMAT.format(it) })
                    .setText(R.id.tv_count, item.orderusdt.toYuan(2).toPlainString())
                    .setText(R.id.tv_amount, item.orderrmb?.toYuan(2)?.toPlainString())
                    .setText(R.id.btn_action, getString(R.string.customer_service))
                    .setGone(R.id.ll_order, item.status != 3)
                    .addOnClickListener(R.id.rl_order_id)
                    .addOnClickListener(R.id.btn_action)
            }
        }.apply {
            // Only the two child views registered with addOnClickListener in convert reach this
            // listener.
            setOnItemChildClickListener { quickAdapter, view, position ->
                val model = getItem(position)

                when(view.id) {
                    R.id.rl_order_id -> {
                        val cmb = this@BrokerWithdrawHistoryActivity.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clipboard gets orderid, not the showid shown in the row; a null item
                        // gives a clip with null text.
                        cmb.primaryClip = ClipData.newPlainText(null, model?.orderid)
                        showLongToast(this@BrokerWithdrawHistoryActivity.getString(R.string.copy_success))
                    }

                    R.id.btn_action -> Service.showService(this@BrokerWithdrawHistoryActivity)
                }
            }
        }
    }

    /**
     * Nullable because it is assigned only in initView; the reload lambda reads it through the
     * same property.
     */
    private var loadService: LoadService<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker_withdraw_history)
        // initView must run before loadData, because loadData's callbacks use loadService and the
        // views that initView sets up.
        initView()
        loadData()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { onBackPressed() }
        }

        // This header button opens the same customer-service screen as the per-row action button.
        findViewById<TextView>(R.id.ib_record).apply {
            setOnClickListener {
                Service.showService(this@BrokerWithdrawHistoryActivity)
            }
        }

        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                createVerticalDividerItemDecoration(
                    context,
                    ContextCompat.getDrawable(context, R.drawable.devider_ds_split_height_10dp)!!
                )
            )
        }

        // A pull refresh calls loadData without showing the loading state; the refresh header is
        // the only indicator until finishRefresh runs.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener { loadData() }
        }

        // LoadSir wraps the refresh layout so the loading, error and empty states cover the list.
        // Its reload callback shows loading again before fetching.
        loadService = LoadSir.getDefault().register(findViewById<SmartRefreshLayout>(R.id.refresh_layout), Callback.OnReloadListener {
            loadService?.showLoading()
            loadData()
        })
        loadService?.showLoading()
    }

    private fun loadData() {
        JSONObject().apply {
            put("page", "1")
            // Page 1 with a count of Short.MAX_VALUE (32767) asks for every order in one response,
            // so the screen never pages.
            put("count", Short.MAX_VALUE.toString())
        }.also {
            // bindUntilEvent ends the subscription at ON_DESTROY, so neither callback runs against
            // a destroyed activity.
            TradeClient.api.queryAgentOtcOutOrderAll(it)
                .filterApiError()
                .bindUntilEvent(this@BrokerWithdrawHistoryActivity, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                    loadService?.showError()
                }, onNext = {
                    adapter.setNewData(it.info?.datas)

                    findViewById<RecyclerView>(R.id.rc_view)?.adapter = adapter

                    if (it.info != null && it.info?.datas != null && it.info?.datas?.isNotEmpty() == true) {
                        // Content is shown only when both info and datas are non-null and the list
                        // has at least one order; a null info, a null list or an empty list all
                        // lead to the empty state.
                        loadService?.showSuccess()
                    } else {
                        loadService?.showEmpty()
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                })
        }
    }

    companion object {
        /**
         * Shared by all rows. The pattern "MM.dd HH:mm" formats 7 March at 14:05 as "03.07 14:05",
         * using the default time zone.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM.dd HH:mm")
    }
}
