/*
 * Shows the withdrawal history as a pull-to-refresh list with loading, error and empty pages.
 * initView prepares the RecyclerView, the refresh listener and the LoadSir status page, and starts
 * in the loading state. lazyload then calls loadData, which fetches every record in one request
 * and updates the adapter, the status page and the refresh indicator. Pull-to-refresh and the
 * status page's reload both rerun loadData.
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
import android.support.v7.widget.RecyclerView

import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.text.SimpleDateFormat

import org.json.JSONObject

import rwp.fund.R

import unnamed.createVerticalDividerItemDecoration

class WalletWithdrawHistoryFragment: BaseFragment() {

    companion object {
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM.dd HH:mm")
    }

    /**
     * Stays null until initView registers it; before then, the safe calls skip every status
     * change.
     */
    private var loadService: LoadService<Any>? = null

    private val adapter:HistoryAdapter by lazy {
        HistoryAdapter(this, R.layout.item_recharge_withdraw_history).apply {
            setOnItemChildClickListener{ _, view, position ->
                val model = getItem(position)
                when (view.id) {
                    R.id.rl_order_id -> {
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the record's orderid as unlabelled plain text, then confirms with
                        // a toast.
                        cmb.primaryClip = ClipData.newPlainText(null, model?.orderid)
                        showLongToast(getString(R.string.copy_success))
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_withdraw_history

    override fun initView() {
        super.initView()
        view!!.findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_ds_split_height_10dp)!!))
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            // 下拉刷新事件
            setOnRefreshListener {
                loadData()
            }
        }

        // 状态页
        loadService = LoadSir.getDefault().register(view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout), Callback.OnReloadListener {
            loadService?.showLoading()
            loadData()
        })
        loadService?.showLoading()
    }

    override fun lazyload() {
        super.lazyload()
        loadData()
    }

    private fun loadData() {
        val param = JSONObject().apply {
            // Page 1 with a count of Short.MAX_VALUE (32767) brings the whole history back in one
            // response, with no paging.
            put("page", 1.toString())
            put("count", Short.MAX_VALUE.toString())
        }
        TradeClient.api
                .queryOutOrderAll(param)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy({
                    // On failure, the refresh spinner ends as failed and the error page is shown.
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(false)
                    loadService?.showError()
                }) {
                    adapter.setNewData(it.info?.datas)
                    // Attaches the adapter only after data arrives, and again on every successful
                    // load.
                    view?.findViewById<RecyclerView>(R.id.rc_view)?.adapter = adapter
                    // A null info, null datas or empty list all lead to the empty page.
                    if ( it.info?.datas?.isNotEmpty() == true ) {
                        loadService?.showSuccess()
                    } else {
                        loadService?.showEmpty()
                    }

                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(true)
                }
    }
}
