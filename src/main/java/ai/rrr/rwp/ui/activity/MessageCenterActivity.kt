/*
 * Shows a paged list of messages from the server, with pull-to-refresh and load-more. onCreate
 * sets up the list, the refresh layout and a load-state overlay, then loadData asks for the first
 * page. Each response either replaces or extends the adapter's rows and moves the paging cursor
 * LAST_ID to the id of the last message received. Tapping a row's handle area reads that message's
 * route_json and opens, through ARouter, the page its route names.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.Message
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_message_center.*

import org.json.JSONObject

import java.text.SimpleDateFormat

@Route(path = "/profile/message_center")
class MessageCenterActivity : BaseActivity() {
    /**
     * Created in initView by registering refresh_layout with LoadSir. It switches that area
     * between the loading, error, empty and content views, and its reload callback starts a new
     * first-page load.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Paging cursor: the id of the last message received so far. It is sent only on load-more
     * requests, because a refresh sends null instead. It keeps its starting value until the first
     * non-empty page updates it.
     */
    private var LAST_ID: Int = 1

    /**
     * Built lazily on first access, which happens in initView when it is attached to the
     * RecyclerView.
     */
    private val adapter: BaseQuickAdapter<Message, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message_center) {
            @SuppressLint("SimpleDateFormat")
            override fun convert(helper: BaseViewHolder?, item: Message) {
                // Registers cl_handle as a child view, so taps on it reach the item-child listener
                // set below.
                helper?.addOnClickListener(R.id.cl_handle)
                // create_time is turned into milliseconds and then formatted as year-month-day
                // hour:minute in the device's default time zone.
                helper?.setText(
                    R.id.tv_time,
                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.create_time.toMillisecond())
                )
                helper?.setText(R.id.tv_content, item.content)
                helper?.setText(R.id.tv_title, item.title)
            }
        }.apply {
            setOnItemChildClickListener { _, _, position ->
                val model = getItem(position)
                var id = ""
                // The "route" key must be present. The "id" key is optional: when it is missing,
                // getString throws, the exception is caught, and id stays an empty string.
                JSONObject(model?.route_json).run {
                    val route = getString("route")
                    try {
                        id = getString("id")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // "normal" and any route not listed here do nothing. Only "timeNews" passes
                    // the parsed id. "community_outmoney_detail" opens the same withdrawal history
                    // as "outmoney_detail" but adds type 1.
                    when (route) {
                        "normal" -> {

                        }
                        "timeNews" -> {
                            ARouter.getInstance().build("/fastNews/index").withInt("id", id.toInt()).navigation()
                        }
                        "inmoney_detail" -> {
                            ARouter.getInstance().build("/fund/recharge_history").navigation()
                        }
                        "outmoney_detail" -> {
                            ARouter.getInstance().build("/fund/withdraw_history").navigation()
                        }
                        "order_list" -> {
                            ARouter.getInstance().build("/trade/history").navigation()
                        }
                        "community_outmoney_detail" -> {
                            ARouter.getInstance().build("/fund/withdraw_history").withInt("type",1).navigation()
                        }
                        "order_detail" -> {
                            ARouter.getInstance().build("/trade/history").navigation()
                        }
                        "coupon_list" -> {
                            ARouter.getInstance().build("/trade/coupons").navigation()
                        }

                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        initView()
        loadData()
    }


    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.adapter = adapter
        refresh_layout.setOnRefreshListener { loadData() }
        refresh_layout.setOnLoadmoreListener { loadData(loadMore = true) }


        // Wraps refresh_layout so its area can be replaced by state views. On reload the overlay
        // shows loading again and a first-page load is repeated.
        loadService = LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                loadService?.showLoading()
                loadData()
            }
        })
        // The loading view stays until the first response calls showSuccess, showEmpty or
        // showError.
        loadService?.showLoading()
    }

    private fun loadData(loadMore: Boolean = false) {
        // Sends null for the first page or LAST_ID for the next one. The subscription is dropped
        // at ON_DESTROY, so a response that arrives late never reaches the released views.
        RetrofitManager.model.getMessages(if (loadMore) LAST_ID else null).filterApiError().bindUntilEvent(this@MessageCenterActivity, Lifecycle.Event.ON_DESTROY).subscribeBy(
            onError = {
                it.printStackTrace()
                if (loadMore) {
                    // A failed load-more keeps the rows already shown. Only a failed first-page
                    // load swaps in the error view. finishRefresh runs in both cases to stop
                    // whichever indicator is spinning.
                    refresh_layout.finishLoadmore(false)
                } else loadService?.showError()
                refresh_layout.finishRefresh(false)
            },
            onNext = {
                Log.d("settings", "+========>" + it.toString())
                val data = it?.retData?.list ?: arrayListOf()
                if (loadMore) {
                    // An empty page ends load-more with no more data, so further pull-up gestures
                    // stop sending requests.
                    adapter.addData(data)
                    if (data.isEmpty()) {
                        refresh_layout.finishLoadmoreWithNoMoreData()
                    } else refresh_layout.finishLoadmore()
                } else {
                    // showSuccess runs before the empty check, so an empty first page ends on the
                    // empty view and also turns off load-more.
                    adapter.setNewData(data)
                    refresh_layout.resetNoMoreData()
                    loadService?.showSuccess()

                    if (data.isEmpty()) {
                        loadService?.showEmpty()
                        refresh_layout.finishLoadmoreWithNoMoreData()
                    }
                }

                if (data.isNotEmpty()) {
                    // Moves the cursor to the last row just received. For example, a page ending
                    // with message id 31 makes the next load-more send 31.
                    LAST_ID = data[data.lastIndex]?.id!!
                }
                refresh_layout.finishRefresh(true)
            })
    }
}
