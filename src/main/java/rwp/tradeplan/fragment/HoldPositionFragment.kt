package rwp.tradeplan.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.StarPlanHoldOrder
import ai.rrr.rwp.socket.model.amount
import ai.rrr.rwp.socket.model.isLongOrder
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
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
import java.util.Date
import kotlinx.android.synthetic.main.fragment_close_position.*
import org.json.JSONObject
import rwp.tradeplan.R
import rwp.tradeplan.fragment.HasClosePositionFragment.Companion.DATE_FORMAT
import rwp.tradeplan.fragment.HasClosePositionFragment.Companion.LIMIT_DATE_FORMAT

/**
 * The held positions of a star's plan, paged like HasClosePositionFragment's closed orders and
 * shown in the same list layout; each row expands to the order's details.
 */
class HoldPositionFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_close_position
    private var loadService: LoadService<Any>? = null
    private var page = 1
    private var planerid = ""
    var orderid = ""
    var isFirst = true
    private val selectedMarkerSet = mutableSetOf<StarPlanHoldOrder>()

    private val adapter by lazy {
        object : BaseQuickAdapter<StarPlanHoldOrder, BaseViewHolder>(R.layout.item_hold_position) {
            override fun convert(helper: BaseViewHolder?, item: StarPlanHoldOrder) {
                // The order passed in the arguments starts out expanded, once.
                if (TextUtils.equals(orderid, item.orderid) && isFirst) {
                    selectedMarkerSet.add(item)
                    isFirst = false
                }
                helper?.getView<View>(R.id.ll_content)?.showElseGone {
                    selectedMarkerSet.contains(item)
                }

                helper?.setImageResource(R.id.iv, if (selectedMarkerSet.contains(item)) R.drawable.triangle_gray_top else R.drawable.triangle_gray_down)

                helper?.setText(R.id.tv_time, DATE_FORMAT.format(Date(item.opentime.toMillisecond())))

                if (item.isLongOrder) {
                    helper?.setText(R.id.tv_direction, this@HoldPositionFragment.resources.getString(R.string.buy_long))
                    helper?.setTextColor(R.id.tv_direction, ColorService.getProfitColor())
                } else {
                    helper?.setText(R.id.tv_direction, this@HoldPositionFragment.resources.getString(R.string.buy_short))
                    helper?.setTextColor(R.id.tv_direction, ColorService.getLossColor())
                }

                helper?.setText(R.id.tv_openprice, angle2yuan(item.openprice, 1).toPlainString())
                helper?.setText(R.id.tv_used_amount, angle2yuan(item.openamount, 2).toPlainString())
                helper?.setText(R.id.tv_used_amount_unit, "USDT")
                helper?.setText(R.id.tv_service_charge, angle2yuan(item.openfee, 2).toPlainString())
                helper?.setText(R.id.tv_amount, angle2yuan(item.amount, 2).toPlainString())
                // A zero leverage shows "--" instead of a multiplier.
                helper?.setText(R.id.tv_lever, if (item.lever == 0) "--" else item.lever.toString() + resources.getString(R.string.bei))
                // Prices under 1000 get four decimals, larger ones two; a price of "0" is unset.
                helper?.setText(R.id.tv_take_profit,
                        if (item.spprice == "0") "--" else {
                            if (item.spprice.toDouble() < 1000) item.spprice.toYuan(4).toPlainString() + "(${item.spradio}%)"
                            else item.spprice.toYuan(2).toPlainString() + "(${item.spradio}%)"
                        })
                helper?.setText(R.id.tv_stop_loss,
                        if (item.slprice == "0") "--" else {
                            if (item.slprice.toDouble() < 1000) item.slprice.toYuan(4).toPlainString() + "(${item.slradio}%)"
                            else item.slprice.toYuan(2).toPlainString() + "(${item.slradio}%)"
                        })
                helper?.setText(R.id.tv_force_price, angle2yuan(item.forceprice, 1).toPlainString())
                helper?.setText(R.id.tv_open_time, LIMIT_DATE_FORMAT.format(Date(item.opentime.toMillisecond())))

                helper?.addOnClickListener(R.id.rl_handle)
            }
        }.apply {
            onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val model = getItem(position)
                    when (view.id) {
                        R.id.rl_handle -> {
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

    override fun initView() {
        planerid = arguments!!.getString("planerid")
        orderid = arguments!!.getString("orderid")
        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.adapter = adapter

        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh_layout.resetNoMoreData()
                loadData()
            }
        })
        refresh_layout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })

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
     * A refresh asks for page 1, a load-more for the page after the last one that returned rows.
     */
    private fun loadData(loadMore: Boolean = false) {
        val localPage = if (loadMore) page + 1 else 1
        TradeClient.api.queryPlanHoldOrder(JSONObject().apply {
            put("planer", planerid)
            put("page", localPage.toString())
            put("count", PAGE_SIZE)
        }).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(onError = {
            it.printStackTrace()
            if (loadMore) {
                refresh_layout.finishLoadmore(false)
            } else {
                loadService?.showError()
            }
            refresh_layout.finishRefresh(false)
        }) {
            val data = it.info?.datas ?: arrayListOf()
            if (loadMore) {
                adapter.addData(data)
                if (data.isEmpty()) {
                    refresh_layout.finishLoadmoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadmore()
                }
            } else {
                adapter.setNewData(data)
                loadService?.showSuccess()
                if (data.isEmpty()) {
                    loadService?.showEmpty()
                    refresh_layout.finishLoadmoreWithNoMoreData()
                }
            }
            if (data.isNotEmpty()) page = localPage
            refresh_layout.finishRefresh(true)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
