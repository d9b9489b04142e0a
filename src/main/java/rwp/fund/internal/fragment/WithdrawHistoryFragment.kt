/*
 * Shows a paged list of withdrawal records fetched from the server, with pull-to-refresh and
 * load-more on a refresh layout. initView sets up the list view and the refresh listeners, then
 * calls loadData. loadData parses each reply into an OutmoneyHistoryResponse and either replaces
 * or appends rows in the lazily built adapter. The fields type and page carry state between
 * requests: type is reread from the hosting activity's intent on every load, and page tracks the
 * last page applied. Tapping a row copies the record into a RechargeResponse and opens a detail
 * screen, and two child views copy the uid or open the service screen.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.OutmoneyHistoryResponse
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import rwp.fund.R
import rwp.user.export.Service
import unnamed.createVerticalDividerItemDecoration

class WithdrawHistoryFragment : BaseFragment() {

    /**
     * Filter sent with every history request, taken from the activity's "type" extra and 0 when
     * that extra is absent.
     */
    private var type = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_withdraw_history
    }

    @SuppressLint("SimpleDateFormat")
    companion object {
        /**
         * One formatter is shared by all rows, and it is only used from convert while binding
         * rows.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")
    }

    /**
     * Page number of the last successful load. A refresh resets it to 1 and each successful
     * load-more increments it.
     */
    private var page = 1
    private val adapter by lazy {
        object : BaseQuickAdapter<OutmoneyHistoryResponse.RetDataBean.ListBean, BaseViewHolder>(R.layout.item_new_recharge_withdraw_history) {
            override fun convert(helper: BaseViewHolder, item: OutmoneyHistoryResponse.RetDataBean.ListBean) {
                // Any state code not listed in this when falls back to the underway string
                // resource.
                helper.setText(R.id.tv_status, when (item.state.toInt()) {
                    99 -> "成功"
                    -1 -> "审核通过"
                    -2 -> "提交审核"
                    -3 -> "审核不通过"
                    -99-> "失败"
                    else -> getString(R.string.underway)
                })
                helper.setText(R.id.tv_cc,item.currency_id)
                // If create_time is null, the safe-call chain passes null as the text.
                helper.setText(R.id.tv_time, item.create_time?.toMillisecond()?.let { DATE_FORMAT.format(it) })

                // BTC amounts are stored scaled by 1,000,000
                if (item.currency_id == "BTC") {
                    helper.setText(R.id.tv_count, "-"+item.orderusdt.toDouble()/1000000.0)
                } else {
                    helper.setText(R.id.tv_count, "-"+item.orderusdt.toDouble())
                }
                helper.itemView.setOnClickListener {
                    // The detail screen takes a RechargeResponse, so the withdrawal fields are
                    // copied into a new one that is passed as a Serializable extra.
                    val rechargeResp = RechargeResponse()
                    rechargeResp.retData = RechargeResponse.RetDataBean()
                    rechargeResp.retData.apply {
                        create_time = item.create_time
                        id = item.id
                        orderrmb = item.orderrmb
                        if (item.currency_id == "BTC") {
                            // Uses the same scaling as the list row, so the detail screen shows
                            // the same amount.
                            orderusdt = (item.orderusdt.toDouble()/1000000.0).toString()
                        } else {
                            orderusdt = item.orderusdt
                        }
                        outtype = item.outtype
                        inaddr = item.inaddr
                        outaddr = item.outaddr
                        remark = item.remark
                        state = item.state
                        status = item.status
                        uid = item.uid
                        outname = item.outname
                        currency_id = item.currency_id
                    }
                    // This route string must match the path registered for the detail screen.
                    ARouter.getInstance().build("/fund/withdraw_detail").withSerializable("order", rechargeResp).navigation(context)
                }
            }
        }.apply {
            setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // getItem can return null for a position outside the data, which is why uid is
                    // read with a safe call.
                    val model = this@apply.getItem(position)
                    if (view.id == R.id.rl_order_id) {
                        // context!! throws if the fragment is no longer attached when the click
                        // arrives.
                        val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData = ClipData.newPlainText(null, model?.uid)
                        cmb.primaryClip = clipData
                        showLongToast(getString(R.string.copy_success))
                    } else if (view.id == R.id.btn_action) {
                        Service.showService(activity!!)
                    }
                }
            })
        }
    }

    override fun initView() {
        super.initView()

        with(view!!.findViewById<RecyclerView>(R.id.rc_view)) {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_ds_split_height_1dp)!!))
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadmore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadData(false)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener {
            loadData(true)
        }
        // First load of page 1. lazyload also calls loadData(false), so page 1 may be requested by
        // both paths.
        loadData(false)
    }

    override fun lazyload() {
        super.lazyload()
        loadData(false)
    }

    private fun loadData(loadMore: Boolean) {
        type = activity!!.intent.getIntExtra("type", 0)
        // A refresh always asks for page 1, and load-more asks for page + 1. For example, when
        // page is 3 the next load-more requests 4.
        var reqPage = 1
        if (loadMore) {
            reqPage = page + 1
        }
        // The request runs on the io scheduler and results come back on the main thread, where
        // views are touched. The binding to ON_DESTROY stops callbacks once the fragment is
        // destroyed.
        RetrofitManager.model.outmoneyHistory(reqPage.toString(),type).filterApiError()
                .bindUntilEvent(this@WithdrawHistoryFragment, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeBy(
                        onError = {
                            Log.d("tang", "outmoneyHistory onError: $it")
                            if (loadMore) {
                                // Ends the load-more animation as failed, with a delay of 2000 ms.
                                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore(2000, false)
                            } else {
                                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                            }
                            showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                        },
                        onNext = {

                            Log.d("tang", "outmoneyHistory: $it")
                            val resp = Gson().fromJson(it.toString(), OutmoneyHistoryResponse::class.java)

                            if (!resp.retData.list.isEmpty()) {
                                // A non-empty page is appended on load-more or replaces the list
                                // on refresh, and then the same adapter instance is attached to
                                // the list.
                                if (loadMore) {
                                    adapter.addData(resp.retData.list)
                                } else {
                                    adapter.setNewData(resp.retData.list)
                                }
                                view!!.findViewById<RecyclerView>(R.id.rc_view)?.adapter = adapter
                            } else if (!loadMore) {
                                // An empty refresh clears the list, while an empty load-more
                                // leaves the rows unchanged.
                                adapter.setNewData(resp.retData.list)
                            }
                            if (loadMore) {
                                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore(2000, true)
                                // page advances after every successful load-more, including one
                                // that returned no rows.
                                page++
                            } else {
                                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                                // After a refresh the next load-more asks for page 2.
                                page = 1
                            }
                        }

                )
    }

}
