/*
 * Shows a partner's withdrawal history as a paged list with pull-to-refresh and load-more. The
 * "type" extra in the host activity's intent picks both the endpoint and the row label. loadData
 * requests one page, and the rows it returns either replace or extend the data of a lazily built
 * adapter. page holds the last page that loaded successfully and changes only on success. Each row
 * turns numeric state codes into status text and has two tappable children: the order id, which is
 * copied to the clipboard, and a customer-service button.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.OutmoneyHistoryResponse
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
import android.util.Log
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_withdraw_history.*
import rwp.fund.R
import rwp.user.export.Service
import unnamed.createVerticalDividerItemDecoration

class PartnerWithdrawHistoryFragment : BaseFragment() {
    companion object {
        /**
         * A single shared formatter that gives month.day hour:minute with no year; it is only used
         * from convert when rows are bound.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM.dd HH:mm")
    }

    /**
     * Read again from the activity intent on every loadData call; the adapter reads it when
     * binding rows.
     */
    private var type: Int = 0
    /**
     * The last page that loaded successfully; a load-more asks for page + 1 and a refresh asks for
     * 1.
     */
    private var page = 1

    override fun getLayoutId() = R.layout.fragment_withdraw_history
    override fun initView() {
        super.initView()
        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.addItemDecoration(createVerticalDividerItemDecoration(rc_view.context,
                ContextCompat.getDrawable(rc_view.context, R.drawable.devider_ds_split_height_10dp)!!))
        // A pull refreshes from page 1 and a scroll to the end loads the next page; both go
        // through loadData.
        refresh_layout.setEnableLoadmore(true)
        refresh_layout.setOnRefreshListener {
            loadData(false)
        }

        refresh_layout.setOnLoadmoreListener {
            loadData(true)
        }
        showProgress()
        // This first-page load is separate from the one lazyload starts, so each of the two entry
        // points issues its own request.
        loadData()
    }

    override fun lazyload() {
        super.lazyload()
        loadData()
    }


    /**
     * Created on first use and attached to rc_view only once a response arrives, so the list has
     * no adapter until then.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<OutmoneyHistoryResponse.RetDataBean.ListBean, BaseViewHolder>(R.layout.item_recharge_withdraw_history) {
            init {
                // Fires only for the child views that convert registers with addOnClickListener,
                // which are the order id row and the action button.
                setOnItemChildClickListener { adapter, view, position ->
                    val model = getItem(position)

                    if (view.id == R.id.rl_order_id) {
                        val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clipboard gets the displayed order id, and null is passed through when the
                        // item is missing.
                        cmb.primaryClip = ClipData.newPlainText(null, model?.id)
                        showLongToast(getString(R.string.copy_success))
                    } else if (view.id == R.id.btn_action) {
                        // 联系客服
                        Service.showService(activity!!)
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: OutmoneyHistoryResponse.RetDataBean.ListBean) {
                helper.setImageResource(R.id.iv, R.drawable.ic_money)
                helper.setGone(R.id.rl_amount, false)
                // Only the state codes -99, 99, -3, -2 and -1 get fixed labels; any other value
                // shows the underway string.
                helper.setText(R.id.tv_status, when (item.state.toInt()) {
                    -99 -> {
                        "失败"
                    }
                    99 -> {
                        "成功"
                    }
                    -3 -> {
                        "审核不通过"
                    }
                    -2 -> {
                        "提交审核"
                    }
                    -1 -> {
                        "审核通过"
                    }
                    else -> {
                        getString(R.string.underway)
                    }
                })

                // Type 0 gets the plain withdraw label and any other type gets the second label,
                // while only type 1 selects the commission endpoint in loadData.
                if (type == 0) {
                    helper.setText(R.id.tv_desc, getString(R.string.withdraw))
                } else {
                    helper.setText(R.id.tv_desc, getString(R.string.withdraw_fanyong))
                }
                helper.setText(R.id.tv_order_no, item.id)
                // A null create_time leaves the text null; otherwise the value is converted to
                // milliseconds before formatting.
                helper.setText(R.id.tv_time, item.create_time?.toMillisecond()?.let { DATE_FORMAT.format(it) })
                helper.setText(R.id.tv_count, item.orderusdt)
                helper.setText(R.id.tv_amount, item.orderrmb)

                helper.setText(R.id.btn_action, getString(R.string.customer_service))
                // Visibility depends on status, a different field from the state used for the
                // label; the block is visible for every status except 3.
                helper.setGone(R.id.ll_order, item.status.toInt() != 3)
                helper.addOnClickListener(R.id.rl_order_id)
                helper.addOnClickListener(R.id.btn_action)
            }
        }
    }

    private fun loadData(loadMore: Boolean = false) {
        type = activity!!.intent.getIntExtra("type", 0)
        // Worked example: with page = 3, a load-more requests "4" and a refresh requests "1".
        val p = if (loadMore) {
            page + 1
        } else {
            1
        }
        Log.d("tang", "type :$type")
        // Type 1 uses the commission history call; every other type uses outmoneyHistory with 0 as
        // its second argument.
        val raw = if (type == 1) {
            RetrofitManager.model.commitionOutmoneyHistory("$p")
        } else {
            RetrofitManager.model.outmoneyHistory("$p", 0)
        }

        // subscribeOn places the request on the io scheduler wherever it sits in the chain, and
        // results come back on the main thread. The stream is disposed at ON_DESTROY. On success,
        // the value's string form is parsed with Gson into OutmoneyHistoryResponse.
        raw.filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.d("tang", "outmoneyHistory onError: $it")
                    hideProgress()
                    if (loadMore) {
                        // On failure, page stays unchanged, so the next load-more asks for the
                        // same page again. The toast shows the API's message for API errors and a
                        // generic network error for anything else.
                        refresh_layout.finishLoadmore(2000, false)
                    } else {
                        refresh_layout.finishRefresh(false)
                    }
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                }, onNext = {
                    Log.d("tang", "outmoneyHistory: $it")
                    hideProgress()
                    val response = Gson().fromJson(it.toString(), OutmoneyHistoryResponse::class.java)
                    // A load-more appends the new page. A refresh replaces the rows, so an empty
                    // response clears them. The adapter is attached once, on the first result.
                    if (loadMore) {
                        adapter.addData(response.retData.list)
                    } else {
                        adapter.setNewData(response.retData.list)
                    }
                    if (rc_view?.adapter == null) {
                        rc_view?.adapter = adapter
                    }

                    if (loadMore) {
                        refresh_layout.finishLoadmore(2000, true)
                        // page moves forward only here, after the rows were added. Worked example:
                        // page 3 becomes 4 after a successful load-more, and a refresh resets it
                        // to 1.
                        page += 1
                    } else {
                        refresh_layout.finishRefresh(true)
                        page = 1
                    }
                })
    }
}
