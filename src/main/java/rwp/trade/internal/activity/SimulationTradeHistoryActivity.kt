/*
 * Shows a paged list of closed simulated trades fetched from the trade-history endpoint, with rows
 * that expand to show details when tapped. onCreate sets up the views, then loadData requests page
 * 1. Pull-to-refresh and the reload callback also request page 1, and load-more requests the page
 * after the last one that returned data. The adapter and the click listener share
 * selectedMarkerSet, which decides which rows are expanded. LoadSir and SmartRefreshLayout show
 * the loading, error, empty and paging states, and every request outcome settles both of them.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.TradeModel
import ai.rrr.rwp.http.bean.isLongOrder
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date

import rwp.trade.R
import rwp.user.export.Service

import unnamed.createVerticalDividerItemDecoration

/**
 * Opened through ARouter by this path, so the path string must match what callers use.
 */
@Route(path = "/trade/simHistory")
class SimulationTradeHistoryActivity : BaseActivity() {
    companion object {
        private const val PAGE_SIZE = 20
        /**
         * DATE_FORMAT fills the short date in each row header, and LIMIT_DATE_FORMAT fills the
         * full open and close timestamps in the expanded detail.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd")
        @SuppressLint("SimpleDateFormat")
        val LIMIT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
    private var disposable: Disposable? = null
    /**
     * Holds the trades whose detail section is open. Membership uses TradeModel equality, and the
     * set is only changed by taps on rl_handle.
     */
    val selectedMarkerSet = mutableSetOf<TradeModel>()
    /**
     * Set in initView and used later by the reload listener and loadData, so loadData must not run
     * before initView.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * The last page that returned data. It starts at 1, and load-more requests page + 1.
     */
    private var page = 1

    /**
     * Built lazily on first access in initView. It is bound to the row layout and wires its own
     * child-click listener before it is returned.
     */
    private val adapter by lazy {
        val tradeAdapter = object :
                BaseQuickAdapter<TradeModel, BaseViewHolder>(R.layout.item_trade_history) {
            override fun convert(helper: BaseViewHolder?, item: TradeModel) {
                val tv_used_amount = helper?.getView<TextView>(R.id.tv_used_amount)
                // Shows ll_content and the up triangle only for rows in selectedMarkerSet.
                // Collapsed rows hide the section and show the down triangle.
                helper?.getView<View?>(R.id.ll_content)?.showElseGone { selectedMarkerSet.contains(item) }
                helper?.setImageResource(R.id.iv, if (selectedMarkerSet.contains(item)) R.drawable.triangle_gray_top else R.drawable.triangle_gray_down)
                // A null close_time falls back to 0, so the row shows the epoch date instead of
                // failing.
                helper?.setText(R.id.tv_time, DATE_FORMAT.format(Date(item.close_time?.toMillisecond() ?: 0)))
                if (item.isLongOrder) {
                    helper?.setText(R.id.tv_direction, resources.getString(R.string.buy_long) + " " + item.lever + "X")
                    helper?.setBackgroundRes(R.id.tv_direction, R.drawable.shape_bg_money_long)
                } else {
                    helper?.setText(R.id.tv_direction, resources.getString(R.string.buy_short) + " " + item.lever + "X")
                    helper?.setBackgroundRes(R.id.tv_direction, R.drawable.shape_bg_money)
                }
                // Coupon purchases also change the tv_used_amount text further down, so these two
                // coupon checks go together.
                helper?.setGone(R.id.sb_coupon, item.isCouponBuy())
                helper?.setText(R.id.tv_pl, "" + angle2yuan(item.contract_pl_e2, 2).toPlainString())
                if (angle2yuan(item.contract_pl_e2, 2).signum() >= 0) {
                    helper?.setTextColor(R.id.tv_pl, ColorService.getProfitColor())
                } else {
                    helper?.setTextColor(R.id.tv_pl, ColorService.getLossColor())
                }
                helper?.setText(R.id.rate, "" + item.order_rate_e2 + "%")
                // Integer division drops the fraction, so a contract_e2 of 250 shows as 2. The !!
                // throws if contract_e2 is null.
                helper?.setText(R.id.contract, (item.contract_e2!!.toInt() / 100).toString())
                helper?.setText(R.id.tv_openprice, angle2yuan(item.open_price_e2, 2).toPlainString())
                helper?.setText(R.id.tv_closeprice, angle2yuan(item.close_price_e2, 2).toPlainString())
                if (item.isCouponBuy()) {
                    val couponamount = item.coupon_amount
                    val coupondes = couponamount + "BTC券*" + item.coupon_nums
                    val sb = SpannableStringBuilder(coupondes)
                    val span = TypefaceSpan("italic")
                    // The span starts right after the amount and covers the next three characters.
                    // For an amount of "5", the text "5BTC券*2" is styled from index 1 to 4. The !!
                    // throws if coupon_amount is null.
                    sb.setSpan(span, couponamount!!.length, couponamount.length + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    tv_used_amount?.setText(sb)
                }else{

                    // Both branches set the same used amount. Only the fee text differs: a
                    // grants_fee_e2 of 150 adds "+1.5" and the grant suffix.
                    if (item.grants_fee_e2 > 0) {
                        tv_used_amount?.setText(angle2yuan(item.open_amount_e2, 2).toPlainString())
                        helper?.setText(R.id.tv_service_charge, angle2yuan(item.open_fee_e2, 2).toPlainString() + "+" + item.grants_fee_e2 / 100.0 + "赠金")
                    } else {
                        tv_used_amount?.setText(angle2yuan(item.open_amount_e2, 2).toPlainString())
                        helper?.setText(R.id.tv_service_charge, angle2yuan(item.open_fee_e2, 2).toPlainString())
                    }
                }

                // The string "0" means no take-profit was set and shows "--". Otherwise the price
                // goes through toYuan(1) and is followed by the ratio in parentheses.
                helper?.setText(R.id.tv_take_profit, if (item.sp_price_e2 == "0") "--" else ("".plus(item.sp_price_e2?.toYuan(1)?.toPlainString()) + "(" + item.sp_ratio_e2 + "%)"))
                helper?.setText(R.id.tv_stop_loss, if (item.sl_price_e2 == "0") "--" else ("".plus(item.sl_price_e2?.toYuan(1)?.toPlainString()) + "(" + item.sl_ratio_e2 + "%)"))
                helper?.setText(R.id.tv_open_time, LIMIT_DATE_FORMAT.format(Date(item.open_time?.toMillisecond() ?: 0)))
                helper?.setText(R.id.tv_close_time, LIMIT_DATE_FORMAT.format(Date(item.close_time?.toMillisecond() ?: 0)))
                // Close types 4 to 8 map to their string resources, and any other value leaves the
                // field empty.
                helper?.setText(R.id.tv_close_type, when (item.close_type) {
                    4 -> resources.getString(R.string.manual_close)
                    5 -> resources.getString(R.string.take_profit)
                    6 -> resources.getString(R.string.stop_loss)
                    7 -> resources.getString(R.string.forced_close)
                    8 -> resources.getString(R.string.coupon_forced_close)
                    else -> ""
                })
                // Registers rl_handle and right_share so that taps on them reach the
                // onItemChildClick listener below.
                helper?.addOnClickListener(R.id.rl_handle)
                helper?.addOnClickListener(R.id.right_share)
            }
        }

        // A tap on rl_handle adds or removes the row's trade in selectedMarkerSet and then redraws
        // every row, so convert runs again with the new state.
        tradeAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val model = tradeAdapter.getItem(position)
                if (view.id == R.id.rl_handle) {
                    if (selectedMarkerSet.contains(model)) {
                        selectedMarkerSet.remove(model)
                    } else {
                        selectedMarkerSet.add(model)
                    }
                    tradeAdapter.notifyDataSetChanged()
                }
                if (view.id == R.id.right_share) {
                    if (Integer.parseInt(model?.order_rate_e2!!) < 0) {
                        R.drawable.nohappy
                    }else{
                        R.drawable.happy
                    }


                }
            }
        }

        tradeAdapter
    }

    /**
     * The layout must be inflated before initView looks up its views, and initView must run before
     * loadData so that loadService exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_history)
        initView()
        loadData()
    }


    private fun initView() {

        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        this.findViewById<TextView>(R.id.toolbar_title).text = "模拟交易记录"
        this.findViewById<TextView>(R.id.tv_right).visibility = View.GONE

        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_1dp)!!))
        }.adapter = adapter
        // Clears the no-more-data flag before reloading page 1, so load-more works again after an
        // earlier end of list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
            loadData()
        }
        // Requests the next page. loadData closes the load-more indicator in every outcome.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener {
            loadData(loadMore = true)
        }
        findViewById<TextView>(R.id.ib_record).setOnClickListener {
            Service.showService(this)
        }
        // Wraps the refresh layout in LoadSir. The reload callback switches back to loading before
        // it fetches page 1 again.
        loadService = LoadSir.getDefault().register(
                findViewById<SmartRefreshLayout>(R.id.refresh_layout),
                Callback.OnReloadListener {
                    loadService?.showLoading()
                    // Retry the first page so the load state is resolved on success or error
                    loadData()
                }
        )
        // The first loadData call from onCreate starts under this loading state.
        loadService?.showLoading()
    }

    private fun loadData(loadMore: Boolean = false) {
        // A refresh always asks for page 1. Load-more asks for the page after the current one, so
        // with page = 2 it requests 3.
        val localPage = if (loadMore) page + 1 else 1
        // The subscription is bound to ON_DESTROY, so results arriving after the activity is
        // destroyed are not delivered.
        RetrofitManager.model.getTradeHistory(page = localPage, coupon_type = "3")
                .filterApiError()
                .bindUntilEvent(this@SimulationTradeHistoryActivity, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (loadMore) {
                        // A failed load-more only closes the paging indicator and leaves the list
                        // as it is. A failed first page switches to the error state, whose reload
                        // callback retries.
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore(false)
                    } else {
                        loadService?.showError()
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                }, onNext = {
                    val data = it?.retData?.list ?: arrayListOf()
                    if (loadMore) {
                        // An empty page still passes through addData, and it marks the list as
                        // having no more data.
                        adapter.addData(data)
                        if (data.isEmpty()) {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmoreWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore()
                        }
                    } else {
                        // Replaces the whole list. showSuccess runs first, and an empty result
                        // then switches to the empty state and turns off load-more.
                        adapter.setNewData(data)
                        loadService?.showSuccess()
                        if (data.isEmpty()) {
                            loadService?.showEmpty()
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmoreWithNoMoreData()
                        }
                    }
                    if (data.isNotEmpty()) {
                        // The page advances only when data arrives, so an empty load-more leaves
                        // it unchanged and the next attempt asks for the same page again.
                        page = localPage
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                })
    }
}
