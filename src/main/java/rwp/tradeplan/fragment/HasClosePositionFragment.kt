/*
 * Shows one planner's closed orders as a paged list that supports pull-to-refresh and load-more.
 * Each row can expand to show its full details. The adapter's bind code and its click listener
 * share selectedMarkerSet, which decides which rows are expanded. initView reads the planerid and
 * orderid arguments, wires the refresh and reload callbacks and requests page 1. loadData serves
 * both refresh and load-more and keeps page in step with the last page that returned rows.
 */
package rwp.tradeplan.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.StarPlanCloseOrder
import ai.rrr.rwp.socket.model.amount
import ai.rrr.rwp.socket.model.isLongOrder
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_close_position.*
import org.json.JSONObject
import rwp.tradeplan.R

class HasClosePositionFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_close_position
    private var loadService: LoadService<Any>? = null
    /**
     * Last page number that returned rows; loadData advances it only when a response is non-empty.
     */
    private var page = 1
    private var planerid = ""
    /**
     * Set from the arguments in initView; the row with this orderid is expanded the first time it
     * is bound.
     */
    var orderid = ""
    /**
     * Created on first use in initView; each bind reads selectedMarkerSet to choose the detail
     * visibility and the arrow icon.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<StarPlanCloseOrder, BaseViewHolder>(R.layout.item_close_position) {
            override fun convert(helper: BaseViewHolder?, item: StarPlanCloseOrder) {
                // The order passed in the arguments starts out expanded, once
                if (TextUtils.equals(orderid, item.orderid) && isFirst) {
                    // Clearing isFirst stops a later rebind from re-adding this row after the user
                    // collapses it.
                    selectedMarkerSet.add(item)
                    isFirst = false
                }
                // The detail block follows membership in selectedMarkerSet, so toggling the set
                // and rebinding is enough to expand or collapse a row.
                helper?.getView<View>(R.id.ll_content)?.showElseGone {
                    selectedMarkerSet.contains(item)
                }

                helper?.setImageResource(R.id.iv, if (selectedMarkerSet.contains(item)) R.drawable.triangle_gray_top else R.drawable.triangle_gray_down)

                // The collapsed row shows only the close date, while the detail block below shows
                // full open and close timestamps.
                helper?.setText(R.id.tv_time, DATE_FORMAT.format(Date(item.closetime.toMillisecond())))

                if (item.isLongOrder) {
                    helper?.setText(R.id.tv_direction, this@HasClosePositionFragment.resources.getString(R.string.buy_long))
                    helper?.setTextColor(R.id.tv_direction,ColorService.getProfitColor())
                } else {
                    helper?.setText(R.id.tv_direction, this@HasClosePositionFragment.resources.getString(R.string.buy_short))
                    helper?.setTextColor(R.id.tv_direction,ColorService.getLossColor())
                }

                // A pl of exactly 0 takes the else branch, so it has no plus sign and uses the
                // loss colour.
                if (item.pl > 0) {
                    helper?.setText(R.id.tv_pl, "+" + item.pl.toYuan(2).toPlainString())
                    helper?.setTextColor(R.id.tv_pl,ColorService.getProfitColor())
                } else {
                    helper?.setText(R.id.tv_pl, item.pl.toYuan(2).toPlainString())
                    helper?.setTextColor(R.id.tv_pl,ColorService.getLossColor())
                }

                helper?.setText(R.id.tv_openprice, angle2yuan(item.openprice, 1).toPlainString())
                helper?.setText(R.id.tv_closeprice, angle2yuan(item.closeprice, 1).toPlainString())
                helper?.setText(R.id.tv_used_amount, angle2yuan(item.openamount.toDouble(), 2).toPlainString())
                helper?.setText(R.id.tv_used_amount_unit, "USDT")
                helper?.setText(R.id.tv_service_charge, angle2yuan(item.openfee.toDouble(), 2).toPlainString())
                helper?.setText(R.id.tv_amount, angle2yuan(item.amount, 2).toPlainString())
                // A lever of 0 is shown as "--" rather than "0" followed by the unit string.
                helper?.setText(R.id.tv_lever, if (item.lever == 0) "--" else item.lever.toString() + resources.getString(R.string.bei))
                // The string "0" means no take-profit was set; the raw value picks the precision
                // passed to toYuan, so 850 gets 4 and 1200 gets 2.
                helper?.setText(R.id.tv_take_profit,
                        if (item.spprice == "0") "--" else{
                            if (item.spprice.toDouble() < 1000) item.spprice.toYuan(4)?.toPlainString() + "(${item.spradio}%)"
                            else item.spprice.toYuan(2)?.toPlainString() + "(${item.spradio}%)"
                        } )
                // Same rule as take-profit: "0" shows "--", raw values below 1000 pass 4 to toYuan
                // and the rest pass 2.
                helper?.setText(R.id.tv_stop_loss,
                        if (item.slprice == "0") "--" else {
                            if (item.slprice.toDouble() < 1000) item.slprice.toYuan(4)?.toPlainString() + "(${item.slradio}%)"
                            else item.slprice.toYuan(2)?.toPlainString() + "(${item.slradio}%)"
                        })

                helper?.setText(R.id.tv_open_time, LIMIT_DATE_FORMAT.format(Date(item.opentime.toMillisecond())))
                helper?.setText(R.id.tv_close_time, LIMIT_DATE_FORMAT.format(Date(item.closetime.toMillisecond())))

                // Only close types 4 to 8 have labels; any other code leaves the field blank.
                helper?.setText(R.id.tv_close_type,
                        when (item.closetype) {
                            4 -> this@HasClosePositionFragment.resources.getString(R.string.manual_close)
                            5 -> this@HasClosePositionFragment.resources.getString(R.string.take_profit)
                            6 -> this@HasClosePositionFragment.resources.getString(R.string.stop_loss)
                            7 -> this@HasClosePositionFragment.resources.getString(R.string.forced_close)
                            8 -> this@HasClosePositionFragment.resources.getString(R.string.coupon_forced_close)
                            else -> ""
                        })

                // Registering rl_handle as a child click routes taps to onItemChildClick below
                // instead of a whole-item click.
                helper?.addOnClickListener(R.id.rl_handle)
            }
        }.apply {
            onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val model = getItem(position)
                    when (view.id) {
                        R.id.rl_handle -> {
                            // A tap toggles the row in the set, and notifyDataSetChanged rebinds
                            // every visible row so its visibility and icon follow the set.
                            if (selectedMarkerSet.contains(model)) selectedMarkerSet.remove(model) else selectedMarkerSet.add(model)
                            notifyDataSetChanged()
                        }
                        else -> {
                        }
                    }
                }
            }
        }

    }

    private val selectedMarkerSet = mutableSetOf<StarPlanCloseOrder>()

    override fun initView() {
        // The !! throws if the fragment was created without arguments, so both keys must be
        // supplied by its creator.
        planerid = arguments!!.getString("planerid")
        orderid = arguments!!.getString("orderid")
        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.adapter = adapter

        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears an earlier no-more-data state, so load-more works again once page 1
                // reloads.
                refresh_layout.resetNoMoreData()
                loadData()
            }

        })
        refresh_layout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                loadData(true)
            }

        })

        // LoadSir wraps refresh_layout; a reload tap shows the loading state and fetches page 1
        // again.
        loadService = LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
            override fun onReload(v: View) {
                loadService?.showLoading()
                loadData()
            }
        })
        loadService?.showLoading()
        loadData()
    }

    /**
     * Consumed by convert, so the auto-expand for orderid happens at most once per fragment
     * instance.
     */
    var isFirst = true
    private fun loadData(loadMore: Boolean = false) {
        // A refresh always asks for page 1, and load-more asks for page + 1; with page 3, it
        // requests 4.
        var localPage = 1
        if (loadMore) {
            localPage = page + 1
        }
        TradeClient.api.queryPlanTradeOrder(JSONObject().apply {
            put("planer", planerid)
            put("page", localPage.toString())
            put("count", PAGE_SIZE)
        }).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
            it.printStackTrace()
            if (loadMore) {
                // A failed load-more keeps the rows already shown, and only a failed first-page
                // load switches to the error layout.
                refresh_layout.finishLoadmore(false)
            } else {
                loadService?.showError()
            }
            refresh_layout.finishRefresh(false)
        }) {
            // A missing info or datas is treated as an empty page.
            val data = it.info?.datas ?: arrayListOf()
            if (loadMore) {
                adapter.addData(data)
                if (data.isEmpty()) {
                    // Paging ends only on an empty page, not on a short one, so 20 rows followed
                    // by an empty response takes one extra request.
                    refresh_layout.finishLoadmoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadmore()
                }
            } else {
                // A refresh replaces the whole list; selectedMarkerSet is not cleared here.
                adapter.setNewData(data)
                loadService?.showSuccess()
                if (data.isEmpty()) {
                    // An empty first page shows the empty layout and disables load-more until the
                    // next refresh resets it.
                    loadService?.showEmpty()
                    refresh_layout.finishLoadmoreWithNoMoreData()
                }
            }
            // Empty or failed loads leave page unchanged, so the next load-more asks for the same
            // page number again.
            if (data.isNotEmpty()) page = localPage
            refresh_layout.finishRefresh(true)
        }

    }

    companion object {
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd")
        /**
         * Sent as count with each request.
         */
        private const val PAGE_SIZE = 20

        @SuppressLint("SimpleDateFormat")
        val LIMIT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    }


}
