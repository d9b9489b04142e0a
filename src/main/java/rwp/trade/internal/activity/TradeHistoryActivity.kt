/*
 * Shows a paged list of closed trades from the trade-history endpoint, with pull-to-refresh,
 * load-more, rows that expand in place and a share action per row. onCreate sets the layout,
 * initView wires the toolbar, list, refresh callbacks and the load-state wrapper, and then
 * loadData requests page 1. loadData either replaces or appends the adapter's data, and it moves
 * `page` forward only when a non-empty page arrives. A tap on a row header toggles that item in
 * selectedMarkerSet and redraws the list, and convert reads that set to expand or collapse each
 * row. A tap on share requests a share URL, encodes it as a QR bitmap, renders a ShareOrderView
 * into an image and opens it in OrderDialog.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.base.widget.ShareOrderView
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
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date

import rwp.trade.R
import rwp.trade.internal.widget.OrderDialog
import rwp.user.export.Service
import rwp.user.export.UserService
import rwp.user.export.get

import unnamed.createVerticalDividerItemDecoration

/**
 * 历史记录
 */
@Route(path = "/trade/history")
class TradeHistoryActivity : BaseActivity() {
    private var disposable: Disposable? = null
    /**
     * Wraps the refresh layout to switch between loading, error, empty and content states. It
     * stays null until initView registers it, so every use goes through a safe call.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Holds the items whose detail section is expanded. Membership uses TradeModel equality, and
     * convert checks it on every bind to choose the content visibility and the arrow icon.
     */
    val selectedMarkerSet: MutableSet<TradeModel> = mutableSetOf()
    /**
     * Created on first access, which happens in initView. The child-click listener is attached
     * once here.
     */
    private val adapter: HistoryAdapter by lazy {
        HistoryAdapter().apply {
            // This fires only for child views that convert registers with addOnClickListener,
            // which are rl_handle and right_share.
            setOnItemChildClickListener { _, view, position ->
                var model = getItem(position)
                // A first tap adds the item and a second tap removes it. notifyDataSetChanged
                // rebinds every row, so convert reapplies the expansion state.
                if (view.id == R.id.rl_handle) {
                    if (selectedMarkerSet.contains(model)) {
                        selectedMarkerSet.remove(model)
                    } else {
                        selectedMarkerSet.add(model)
                    }
                    notifyDataSetChanged()
                }
                if (view.id == R.id.right_share) {
                    // order_rate_e2 is a string parsed to Int. A negative value selects the first
                    // tip and the nohappy image, while zero or positive selects the other pair.
                    // For example, "-12" gives -12, which is below 0, so nohappy is chosen.
                    var integer = model?.order_rate_e2?.toInt()
                    var tips = ""
                    var unicode = R.drawable.happy
                    if (integer!! < 0) {
                        tips = "自古佳人多命薄"
                        unicode = R.drawable.nohappy
                    } else {
                        tips = "无敌是多么寂寞"
                        unicode = R.drawable.happy
                    }
                    createShareUrl(model, tips, unicode)
                }
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
        /**
         * Shared by all instances. It formats the date-only label in each row header, while
         * LIMIT_DATE_FORMAT formats the full open and close timestamps.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd")

        @SuppressLint("SimpleDateFormat")
        val LIMIT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    }

    /**
     * The last page number that returned data. It starts at 1, so the first load-more asks for
     * page 2.
     */
    private var page = 1

    /**
     * The layout must be set before initView looks up views. initView also registers loadService
     * before loadData runs, so the result callbacks have a state target.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_history)
        initView()
        loadData()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // The right toolbar text opens the simulated-trade history route.
            ARouter.getInstance().build("/trade/simHistory").navigation()
        }
        val rcView = findViewById<RecyclerView>(R.id.rc_view)
        rcView.layoutManager = LinearLayoutManager(rcView.context)
        rcView.itemAnimator = DefaultItemAnimator()
        // The divider drawable is required, and the !! fails if the resource cannot be loaded.
        rcView.addItemDecoration(createVerticalDividerItemDecoration(rcView.context, ContextCompat.getDrawable(rcView.context, R.drawable.devider_transparent_height_1dp)!!))
        findViewById<RecyclerView>(R.id.rc_view).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Clearing the no-more-data flag lets load-more work again after an earlier page came
            // back empty. Page 1 is then reloaded.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener {
            loadData(true)
        }
        findViewById<TextView>(R.id.ib_record).setOnClickListener {
            Service.showService(this)
        }
        // The lambda is the retry callback, run when the user taps the error or empty view. It
        // shows loading again and reloads from page 1.
        loadService = LoadSir.getDefault().register(findViewById<SmartRefreshLayout>(R.id.refresh_layout)) {
            loadService?.showLoading()
            loadData()
        }
        // The loading state stays until the first response calls showSuccess, showEmpty or
        // showError.
        loadService?.showLoading()
    }

    private fun loadData(loadMore: Boolean = false) {
        // A load-more requests page+1, and any other load requests page 1. For example, with
        // page=3 a load-more asks for 4, and if page 4 is empty then page stays 3 and the footer
        // is marked as having no more data.
        val _page = if (loadMore) page + 1 else 1
        // The subscription is bound to ON_DESTROY, so it is disposed when the activity is
        // destroyed and no late callback touches destroyed views.
        RetrofitManager.model.getTradeHistory(_page, "1")
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (loadMore) findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore(false)
                            else loadService?.showError()
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                        },
                        onNext = {
                            val data = it?.retData?.list ?: arrayListOf()
                            if (loadMore) {
                                // addData appends below the existing rows. An empty page ends
                                // paging, and a non-empty page only closes the footer.
                                adapter.addData(data)
                                if (data.isEmpty()) findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmoreWithNoMoreData()
                                else findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore()
                            } else {
                                // A first load or refresh replaces the whole list. showSuccess
                                // runs first and is then overridden by showEmpty when nothing came
                                // back.
                                adapter.setNewData(data)
                                loadService?.showSuccess()
                                if (data.isEmpty()) {
                                    loadService?.showEmpty()
                                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmoreWithNoMoreData()
                                }
                            }
                            if (!data.isEmpty()) {
                                // Only pages with data move the counter. A refresh that returns
                                // data resets it to 1.
                                page = _page
                            }
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
                        }
                )
    }

    /**
     * An inner class, so it can read selectedMarkerSet and the activity's resources. It binds
     * every row from item_trade_history.
     */
    private inner class HistoryAdapter : BaseQuickAdapter<TradeModel, BaseViewHolder>(R.layout.item_trade_history) {
        /**
         * Row views are recycled, so every call sets each field and its visibility again. tv_pl
         * gets a direction-based colour first, and the close-type branch below may overwrite it.
         */
        override fun convert(helper: BaseViewHolder?, item: TradeModel) {
            val couponBtc = helper?.getView<TextView>(R.id.tv_used_amount)
            helper?.getView<View>(R.id.ll_content)?.showElseGone { selectedMarkerSet.contains(item) }
            helper?.setImageResource(R.id.iv, if (selectedMarkerSet.contains(item)) R.drawable.triangle_gray_top else R.drawable.triangle_gray_down)
            // close_time is converted to milliseconds. A null time falls back to 0, the epoch.
            helper?.setText(R.id.tv_time, DATE_FORMAT.format(Date(item.close_time?.toMillisecond() ?: 0)))
            // Whatever two-decimal string toYuan produces has ".00" removed, so 10.00 shows as
            // "10X" while 10.50 stays as it is.
            val lever = item.lever_e2.toYuan(2).toPlainString().replace(".00", "")
            if (item.isLongOrder) {
                helper?.setText(R.id.tv_direction, resources.getString(R.string.buy_long) + " " + lever + "X")
                helper?.setBackgroundRes(R.id.tv_direction, R.drawable.shape_bg_money_long)
            } else {
                helper?.setText(R.id.tv_direction, resources.getString(R.string.buy_short) + " " + lever + "X")
                helper?.setBackgroundRes(R.id.tv_direction, R.drawable.shape_bg_money)
            }
            // In BaseQuickAdapter, setGone(id, true) makes the view visible, so the coupon badge
            // appears only for coupon-bought orders.
            helper?.setGone(R.id.sb_coupon, item.isCouponBuy())
            if (item.isLongOrder) helper?.setTextColor(R.id.tv_pl, ColorService.getProfitColor())
            else helper?.setTextColor(R.id.tv_pl, ColorService.getLossColor())
            if (!TextUtils.isEmpty(item.currency_id))
                helper?.setText(R.id.title_lable, item.currency_id + "/USDT")
            else helper?.setText(R.id.title_lable, "BTC/USDT")
            helper?.setText(R.id.rate, item.order_rate_e2 + "%")
            // Integer division by 100 drops the remainder. For example, a contract_e2 of 250 shows
            // as 2.
            helper?.setText(R.id.contract, "${(item.contract_e2?.toInt()!!) / 100}")
            helper?.setText(R.id.tv_openprice, angle2yuan(item.open_price_e2, 2).toPlainString())
            helper?.setText(R.id.tv_closeprice, angle2yuan(item.close_price_e2, 2).toPlainString())
            // The forced-liquidation price text is set when the field is present and reset to "--"
            // otherwise.
            if (item.force_price_e2 != null) helper?.setText(R.id.tv_qpj, item.force_price_e2!!.toYuan(2).toPlainString())
            else helper?.setText(R.id.tv_qpj, "--")
            // The coupon label is amount + "BTC券*" + count. The italic span starts right after the
            // amount and spans 3 characters, so for amount "5" it covers indices 1 to 4, which is
            // "BTC". The v_qpj row is hidden for coupon orders.
            if (item.isCouponBuy()) {
                val couponamount = item.coupon_amount
                val coupondes = couponamount + "BTC券*" + item.coupon_nums
                val sb = SpannableStringBuilder(coupondes)
                val ss = TypefaceSpan("italic")
                sb.setSpan(ss, couponamount!!.length, couponamount.length + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                couponBtc?.text = sb//usedAmount Coupon
                helper?.getView<RelativeLayout>(R.id.v_qpj)?.visibility = View.GONE
            } else {
                // For non-coupon orders with a bonus fee, the fee line appends
                // grants_fee_e2/100.00. For example, 150 becomes "1.5" followed by the bonus
                // suffix.
                if (item.grants_fee_e2 > 0) {
                    helper?.getView<RelativeLayout>(R.id.v_qpj)?.visibility = View.VISIBLE
                    couponBtc?.text = angle2yuan(item.open_amount_e2, 2).toPlainString()
                    helper?.setText(R.id.tv_service_charge, angle2yuan(item.open_fee_e2, 2).toPlainString() + "+" + item.grants_fee_e2 / 100.00 + "赠金")
                } else {
                    helper?.getView<RelativeLayout>(R.id.v_qpj)?.visibility = View.VISIBLE
                    couponBtc?.text = angle2yuan(item.open_amount_e2, 2).toPlainString()
                    helper?.setText(R.id.tv_service_charge, angle2yuan(item.open_fee_e2, 2).toPlainString())
                }
            }
            // A price of exactly "0" shows "--". Otherwise the text is ratio%(price) with the
            // price at one decimal.
            helper?.setText(R.id.tv_take_profit, if (item.sp_price_e2 == "0") "--" else "${item.sp_ratio_e2}%(${item.sp_price_e2?.toYuan(1)?.toPlainString()})")
            helper?.setText(R.id.tv_stop_loss, if (item.sl_price_e2 == "0") "--" else "${item.sl_ratio_e2}%(${item.sl_price_e2?.toYuan(1)?.toPlainString()})")
            helper?.setText(R.id.tv_open_time, LIMIT_DATE_FORMAT.format(Date(item.open_time?.toMillisecond() ?: 0)))
            helper?.setText(R.id.tv_close_time, LIMIT_DATE_FORMAT.format(Date(item.close_time?.toMillisecond() ?: 0)))
            // close_type values 4 to 8 map to string resources, and any other value leaves the
            // label blank.
            helper?.setText(R.id.tv_close_type, when (item.close_type) {
                4 -> resources.getString(R.string.manual_close)
                5 -> resources.getString(R.string.take_profit)
                6 -> resources.getString(R.string.stop_loss)
                7 -> resources.getString(R.string.forced_close)
                8 -> resources.getString(R.string.coupon_forced_close)
                else -> ""
            })

            // Type 7 uses the forced_close label. It hides ll_hy but keeps its space (INVISIBLE)
            // and removes the share button. A non-coupon order shows a loss equal to the open
            // amount, made by prefixing "-" to the string before conversion, while a coupon order
            // shows 0 in the profit colour.
            if (item.close_type == 7) {
                helper?.getView<LinearLayout>(R.id.ll_hy)!!.visibility = View.INVISIBLE
                helper?.setGone(R.id.right_share, false)
                if (!item.isCouponBuy()) {
                    helper?.setTextColor(R.id.tv_pl, ColorService.getLossColor())
                    helper?.setText(R.id.tv_pl, "" + angle2yuan("-" + item.open_amount_e2, 2).toPlainString())
                } else {
                    helper?.setTextColor(R.id.tv_pl, ColorService.getProfitColor())
                    helper?.setText(R.id.tv_pl, "0")
                }
            } else {
                // For other close types, a coupon order whose P/L converts below zero shows 0 in
                // the loss colour. Every other order shows its converted P/L coloured by its sign
                // and gets a share button.
                helper?.setGone(R.id.ll_hy, true)
                if (item.isCouponBuy() && angle2yuan(item.contract_pl_e2.toDouble(), 2).toDouble() < 0) {
                    helper?.setTextColor(R.id.tv_pl, ColorService.getLossColor())
                    helper?.setText(R.id.tv_pl, "0")
                } else {
                    helper?.setTextColor(R.id.tv_pl, if (angle2yuan(item.contract_pl_e2.toDouble(), 2).signum() >= 0) ColorService.getProfitColor() else ColorService.getLossColor())
                    helper?.setText(R.id.tv_pl, "" + angle2yuan(item.contract_pl_e2.toDouble(), 2).toPlainString())
                }
                helper?.setGone(R.id.right_share, true)
            }
            // Registering these child views is what routes their taps to the adapter's child-click
            // listener.
            helper?.addOnClickListener(R.id.rl_handle)
            helper?.addOnClickListener(R.id.right_share)
            // A zero fee waiver hides the row. A positive value gets the reward label and a
            // negative value the premium label, and the amount is shown with its minus sign
            // stripped.
            if (item.fee_waiver_e2 == 0.0) {
                helper?.setGone(R.id.rl_yjjl, false)
            } else {
                if (item.fee_waiver_e2 > 0) helper?.setText(R.id.tv_yj, "合约奖励：") else helper?.setText(R.id.tv_yj, "合约溢价：")
                helper?.setGone(R.id.rl_yjjl, true)
                helper?.setText(R.id.tv_yjjl, "" + angle2yuan(item.fee_waiver_e2.toDouble(), 2).toPlainString().replace("-", ""))
            }
        }

    }

    /**
     * Called from createShareUrl once the QR bitmap exists. It fills an off-screen ShareOrderView
     * with direction, lever, rate, P/L and prices, then renders the view to a bitmap for the
     * dialog.
     */
    fun createShareImage(model: TradeModel, tip: String, bitmap: Bitmap, photoId: Int) {
        val shareView = ShareOrderView(this)
        // 交易标识
        if (model.isLongOrder) {
            shareView.textForBuy.text = resources.getString(R.string.buy_long) + model.lever + "X"
            shareView.textForBuy.setBackgroundResource(R.drawable.shape_bg_money_long)
        } else {
            shareView.textForBuy.text = resources.getString(R.string.buy_short) + model.lever + "X"
            shareView.textForBuy.setBackgroundResource(R.drawable.shape_bg_money)
        }
        // Here zero counts with the negatives: it shows green with no "+". The share handler,
        // however, picks the happy image for zero. A positive rate shows red, with "+" on both the
        // rate and the P/L.
        if (model.order_rate_e2!!.toInt() <= 0) {
            shareView.textForEarnings.text = model.order_rate_e2 + "%"
            shareView.textForProfitLoss.text = angle2yuan(model.contract_pl_e2.toDouble(), 2).toPlainString()
            // 颜色
            shareView.textForProfitLoss.setTextColor(resources.getColor(R.color.buy_number_color_green))
            shareView.textForEarnings.setTextColor(resources.getColor(R.color.buy_number_color_green))
        } else {
            shareView.textForEarnings.text = "+" + model.order_rate_e2 + "%"
            shareView.textForProfitLoss.text = "+" + angle2yuan(model.contract_pl_e2.toDouble(), 2).toPlainString()
            shareView.textForProfitLoss.setTextColor(resources.getColor(R.color.buy_number_color_red))
            shareView.textForEarnings.setTextColor(resources.getColor(R.color.buy_number_color_red))
        }
        shareView.textForBuyUnwind.text = angle2yuan(model.close_price_e2, 2).toPlainString()
        shareView.textForBuyInPrice.text = angle2yuan(model.open_price_e2, 2).toPlainString()
        // 配图
        shareView.setInfo(tip, bitmap, photoId)
        // The view must be laid out before it is captured, because an unmeasured view has no size
        // to draw into the bitmap.
        shareView.layoutView(this)
        val shareImage = shareView.loadBitmapFromView()
        openShareDialog(shareImage)
    }

    @SuppressLint("CheckResult")
    fun createShareUrl(model: TradeModel, tip: String, photoId: Int) {
        var UID: String = ""
        if (!TextUtils.isEmpty(UserService.get().user?.uid)) {
            UID = UserService.get().user?.uid.toString()
        }

        RetrofitManager.model.createShareUrl("invitation", UID)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                        },
                        onNext = {

                            // 生成二维码
                            val bitmap = ZXingUtils.createQRImage(it.retData.url, 400, 400)
                            createShareImage(model, tip, bitmap, photoId)
                        }
                )
    }

    /**
     * 打开分享界面
     */
    fun openShareDialog(bitmap: Bitmap) {
        // onCreateView and setUiBeforShow run before show, and touching outside the dialog does
        // not dismiss it.
        val adDialog = OrderDialog(this, bitmap)
        adDialog.onCreateView()
        adDialog.setUiBeforShow()
        adDialog.setCanceledOnTouchOutside(false)
        adDialog.show()
    }
}
