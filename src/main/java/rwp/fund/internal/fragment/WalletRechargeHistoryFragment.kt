/*
 * Shows the user's recharge orders in a pull-to-refresh list, wrapped by LoadSir for loading,
 * empty and error screens. Every load path runs loadData: the first lazyload, pull-to-refresh, and
 * the LoadSir retry callback. loadData asks TradeClient for a single large page. A success hands
 * the rows to the adapter and picks the empty or success screen. An error ends the refresh as
 * failed and shows the error screen. The adapter reads DATE_FORMAT from the companion.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_recharge_history.*
import org.json.JSONObject
import rwp.fund.R
import unnamed.createVerticalDividerItemDecoration

class WalletRechargeHistoryFragment : BaseFragment() {
    private var loadService: LoadService<Any>? = null

    /**
     * Built lazily, so the click handler captures this fragment. The adapter is attached to the
     * RecyclerView only after data first arrives.
     */
    private val adapter: RechargeHistoryAdapter by lazy {
        RechargeHistoryAdapter(this, R.layout.item_recharge_withdraw_history).apply {
            setOnItemChildClickListener { _, view, position ->
                val model = getItem(position)
                when (view.id) {
                    R.id.rl_order_id -> {
                        val cmb: ClipboardManager = context!!.getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as ClipboardManager
                        // Copies the record's orderid, not the txid the row displays; a null model
                        // or orderid still copies a null text.
                        cmb.primaryClip = ClipData.newPlainText(null, model?.orderid)
                        showLongToast(getString(R.string.copy_success))
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge_history
    }

    override fun initView() {
        super.initView()
        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()

        rc_view.addItemDecoration(
            createVerticalDividerItemDecoration(rc_view.context,
                ContextCompat.getDrawable(
                    rc_view.context,
                    R.drawable.devider_ds_split_height_10dp
                )!!
            )
        )

        refresh_layout.setOnRefreshListener { loadData() }
        // The retry callback runs when the LoadSir error or empty screen is tapped; it shows
        // loading again before reloading.
        loadService = LoadSir.getDefault().register(refresh_layout) {
            loadService?.showLoading()
            loadData()
        }
        // The loading screen stays up until lazyload's first request returns.
        loadService?.showLoading()
    }

    override fun lazyload() {
        super.lazyload()
        loadData()
    }

    private fun loadData() {
        val params = JSONObject()
        params.put("page", "1")
        // Short.MAX_VALUE is 32767, so page 1 is meant to hold every order in one request, with no
        // paging.
        params.put("count", Short.MAX_VALUE.toString())
        TradeClient.api.queryInOrderAll(params)
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy (
                onError = {
                    refresh_layout?.finishRefresh(false)
                    loadService?.showError()

                },
                onNext = {
                    adapter.setNewData(it.info?.datas)
                    rc_view?.adapter = adapter
                    if (it.info?.datas.isNullOrEmpty()) {
                        // A null info or a null or empty datas list both count as empty.
                        loadService?.showEmpty()
                    } else {
                        loadService?.showSuccess()
                    }
                    refresh_layout?.finishRefresh(true)
                }
            )
    }

    companion object {
        /**
         * One formatter is shared by every adapter row. The month.day hour:minute pattern shows no
         * year.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM.dd HH:mm")
    }
}
