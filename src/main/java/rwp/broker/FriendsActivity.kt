/*
 * Shows a paged, filterable list of Friend records fetched through
 * TradeClient.api.getAgentDayDetailInfo. Three filter fields, data, day and order, start from the
 * launching intent or defaults. Action-sheet pickers and a toggle change them, and each change
 * resets the header arrow icons and reloads from page 1. loadData builds the JSON request from
 * those fields and cancels any request still running. On the reply it replaces or appends the
 * adapter's rows and drives the refresh layout and the LoadSir state view. Rows show an amount
 * column only for friends of type 2 or 3.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.Friend
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_friends.*
import org.json.JSONObject
import unnamed.createVerticalDividerItemDecoration

@Route(path = "/broker/friends")
class FriendsActivity : BaseActivity() {
    /**
     * Range value sent to the server. The picker stores 0, 1, 7 or 30, but onCreate uses the
     * intent value directly as an index into dayLabelArray, so that value must be 0..3.
     */
    internal var day = 0
    /**
     * Last page that returned items. It only advances on a non-empty reply and is the base for
     * load-more requests.
     */
    private var page: Int = 1
    /**
     * 1-based selector for dataLabelArray, so it must lie in 1..3. The picker stores position + 1.
     */
    internal var data: Int = 1
    // 1-降序 2-升序
    private var order: Int = 1
    companion object {
        /**
         * Sent as the request's count, so each page asks for at most 20 items.
         */
        const val PAGE_SIZE: Int = 20
    }

    /**
     * Labels indexed by data - 1, so their order fixes which data value each label sends.
     */
    internal val dataLabelArray: Array<String> by lazy {
        arrayOf(getString(R.string.register), resources.getString(R.string.recharge), resources.getString(R.string.openfee))
    }
    /**
     * Labels indexed by picker position 0..3, which the day picker maps to 0, 1, 7 and 30.
     */
    internal val dayLabelArray: Array<String> by lazy {
        arrayOf(getString(R.string.all), resources.getString(R.string.today), getString(R.string.nearly_week), getString(R.string.nearly_month))
    }

    /**
     * Holds the current request so loadData can cancel it before starting another.
     */
    private var disposable: Disposable? = null
    private var loadService: LoadService<Any>? = null
    /**
     * Binds each Friend row. The avatar falls back to default_head while loading or on failure,
     * and the amount views depend on item.type.
     */
    private val adapter by lazy { object : BaseQuickAdapter<Friend, BaseViewHolder>(R.layout.item_friends) {
        override fun convert(helper: BaseViewHolder?, item: Friend) {
            val ivAvatar = helper?.getView<ImageView>(R.id.iv_avatar)
            Glide.with(context)
                    .load(item.headimg)
                    .apply(RequestOptions().placeholder(R.drawable.default_head).error(R.drawable.default_head))
                    .into(ivAvatar!!)
            helper?.setText(R.id.tv_nickname, item.name)
            // setGone with true makes the views visible. Type 2 shows inmoney and type 3 shows
            // fee, each passed through toYuan with 2 and formatted with the pattern "0.00".
            if (item.type == 2) {
                helper?.setGone(R.id.tv_usdt, true)
                helper?.setGone(R.id.tv_usdt_label, true)
                helper?.setText(R.id.tv_usdt, item.inmoney.toYuan(2).toFormatString("0.00"))
            } else if (item.type == 3) {
                helper?.setGone(R.id.tv_usdt, true)
                helper?.setGone(R.id.tv_usdt_label, true)
                helper?.setText(R.id.tv_usdt, item.fee.toYuan(2).toFormatString("0.00"))
            } else {
                helper?.setGone(R.id.tv_usdt, false)
                helper?.setGone(R.id.tv_usdt_label, false)
            }
        }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends)
        data = intent.getIntExtra("data", 1)
        day = intent.getIntExtra("day", 0)
        // Throws an index exception if the intent gave data outside 1..3 or day outside 0..3.
        tv_recharge_label.text = dataLabelArray[data - 1]
        tv_day_label.text = dayLabelArray[day]
        initView()
        loadData()
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        ll_recharge.setOnClickListener {
            var alertView = AlertView(null, null, getString(R.string.cancel), null,
                    dataLabelArray
                    , context, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(o: Any?, position: Int) {
                    // Positions outside the label array are ignored, so data keeps its old value.
                    if (position >= 0 && position < dataLabelArray.size) {
                        data = position + 1
                        tv_recharge_label.text = dataLabelArray[position]
                        iv_recharge_sj.setImageResource(R.drawable.triangle_gray_top)
                        iv_day_sj.setImageResource(R.drawable.triangle_gray_top)
                        tv_order_top.setImageResource(R.drawable.triangle_gray_top)
                        tv_order_bottom.setImageResource(R.drawable.triangle_gray_down)
                        // Shows the refresh indicator, and loadData then restarts from page 1 with
                        // the new filter.
                        refresh_layout.autoRefresh(0)
                        loadData()
                    }
                }
            })
            alertView.show()
            umengEvent(context, "zcrq")
        }
        ll_day.setOnClickListener {
            var alertView = AlertView(null, null, getString(R.string.cancel), null,
                    dayLabelArray
                    , context, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(o: Any?, position: Int) {
                    if (position >= 0 && position < dayLabelArray.size) {
                        tv_day_label.text = dayLabelArray[position]
                        iv_recharge_sj.setImageResource(R.drawable.triangle_gray_top)
                        iv_day_sj.setImageResource(R.drawable.triangle_gray_top)
                        tv_order_top.setImageResource(R.drawable.triangle_gray_top)
                        tv_order_bottom.setImageResource(R.drawable.triangle_gray_down)
                        // Converts picker position to a day count. For example, position 2 sends
                        // day "7".
                        day = when (position) {
                            0 -> 0 // 按永远时间, day = 0
                            1 -> 1 //按今天时间, day = 1
                            2 -> 7 //按一周时间, day = 7
                            else -> 30 //按一月时间, day = 30
                        }
                        refresh_layout.autoRefresh(0)
                        loadData()
                    }
                }
            })
            alertView.show()
            umengEvent(context, "czsj")
        }
        ll_order.setOnClickListener() {
            iv_recharge_sj.setImageResource(R.drawable.triangle_gray_top)
            iv_day_sj.setImageResource(R.drawable.triangle_gray_down)
            tv_order_top.setImageResource(R.drawable.triangle_gray_down)
            tv_order_bottom.setImageResource(R.drawable.triangle_gray_top)
            // Toggles between 1 (descending) and 2 (ascending). Any other value would leave order
            // and the label unchanged.
            if (order == 1) {
                tv_order_label.text = getString(R.string.order_asc)
                order = 2
            } else if (order == 2) {
                tv_order_label.text = getString(R.string.order_desc)
                order = 1
            }
            refresh_layout.autoRefresh(0)
            loadData()
            umengEvent(context, "sxf")
        }
        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.addItemDecoration(createVerticalDividerItemDecoration(rc_view.context,
                ContextCompat.getDrawable(rc_view.context, R.drawable.devider_transparent_height_1dp)!!))
        rc_view.adapter = adapter
        // Pull-to-refresh always reloads page 1 rather than loading more.
        refresh_layout.setOnRefreshListener { loadData(false) }
        refresh_layout.setOnLoadmoreListener { loadData(true) }
        // LoadSir wraps the refresh layout. Its reload callback shows loading again and refetches
        // page 1.
        loadService = LoadSir.getDefault().register(refresh_layout) {
            loadService?.showLoading()
            loadData()
        }
        loadService?.showLoading()
    }

    private fun loadData(loadMore: Boolean = false) {

        // A fresh load uses page 1, while load-more asks for page + 1: with page 3 it requests 4.
        var localPage = 1
        if (loadMore) {
            localPage = page + 1
        }

        LogUtils.d("data: $data, day: $day, order: $order, localPage: $localPage")
        // Every value is sent as a string.
        val params = JSONObject()
        params.put("day", day.toString())
        params.put("data", data.toString())
        params.put("order", order.toString())
        params.put("page", localPage.toString())
        params.put("count", PAGE_SIZE.toString())

        // Cancels any earlier request so only the latest call can update the list, such as when a
        // filter tap follows a pending load.
        disposable?.dispose()
        val observable = TradeClient.api.getAgentDayDetailInfo(params).filterApiError()
        // Errors end the refresh as failed. A failed first load shows the error layout, while a
        // failed load-more only stops the footer.
        disposable = observable.subscribeBy(onError = {
            if (loadMore)
                refresh_layout.finishLoadmore(false)
            else
                loadService?.showError()
            refresh_layout.finishRefresh(false)
        }, onNext = { r: Resp<Datas<Friend>> ->
            val friends = r.info?.datas ?: arrayListOf<Friend>()
            if (loadMore) {
                adapter.addData(friends)
                if (friends.isEmpty())
                    refresh_layout.finishLoadmoreWithNoMoreData()
                else
                    refresh_layout.finishLoadmore()
            } else {
                // A fresh load replaces every row and marks loading as done. An empty result then
                // switches to the empty layout and disables further load-more.
                adapter.setNewData(friends)
                refresh_layout.resetNoMoreData()
                loadService?.showSuccess()
                if (friends.isEmpty()) {
                    loadService?.showEmpty()
                    refresh_layout.finishLoadmoreWithNoMoreData()
                }
            }
            if (friends.isNotEmpty())
                page = localPage
            refresh_layout.finishRefresh(true)
        })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
