/*
 * Shows a 270dp-wide, full-height popup that lists the configured currencies in up to three
 * sections, each a header row followed by one row per symbol with its price and change percent.
 * loadData builds the row list from a CurrencyConfig, a price event and a snapshot event, then
 * hands it to the lazily created MulticurrencyAdapter, which renders the rows and handles
 * selection. Showing the popup sets the host activity window's alpha to 0.7 and dismissing resets
 * it to 1. Use the Activity constructor: it inflates the layout, wires the RecyclerView and sets
 * the context, and the other members dereference all of these with !!.
 */
package rwp.home.widget

import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.bean.CurrencyConfig
import ai.rrr.rwp.http.bean.DBZModel
import ai.rrr.rwp.socket.model.upsAndDownsPercent
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import ai.rrr.rwp.socket.ws.event.DataShotEvent
import ai.rrr.rwp.socket.ws.event.DataUpdate

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import com.chad.library.adapter.base.BaseQuickAdapter

import org.greenrobot.eventbus.EventBus

import rwp.home.R
import rwp.user.internal.AppConfigSharedPreferences

import unnamed.createVerticalDividerItemDecoration

class MulticurrencyPopupWindow : PopupWindow {
    private var mInflater: LayoutInflater? = null
    private var view: View? = null
    private var rc_view: RecyclerView? = null
    /**
     * Snapshot event from the latest loadData call; it supplies each symbol's previous close.
     */
    private var mDataShotEvent: DataShotEvent? = null
    private lateinit var nowCurrency: String
    /**
     * Host activity, used for resources, density and window alpha; only the Activity constructor
     * sets it.
     */
    internal var context: Activity? = null

    private var init: Boolean = false

    val popView: View
        get() = view!!

    /**
     * Gives 50dp per adapter item, header rows included; for example, 6 items on a density 2.0
     * screen give 300dp, then 600.5, then 600px. Reading this before loadData creates the adapter
     * empty, which gives 0.
     */
    val popHeight: Int
        get() = dip2px(context!!, 50f * mAdapter.itemCount)

    /**
     * Built on first use and kept for the popup's lifetime, so every loadData refills this same
     * instance.
     */
    private val mAdapter: MulticurrencyAdapter by lazy {
        MulticurrencyAdapter(this).apply {
            // Child-view clicks reported by the adapter do the same thing as the row listeners:
            // header positions are ignored, and currency rows dismiss the popup, save the symbol
            // and post DataUpdate.
            setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                val item = getItem(position)!!
                if (TextUtils.isEmpty(item.title)) {
                    dismiss()
                    AppConfigSharedPreferences.getSharedPreferences(this@MulticurrencyPopupWindow.context).nowCurrency = item.content
                    EventBus.getDefault().post(DataUpdate())
                }
            })
        }
    }

    /**
     * Order matters: the layout is inflated and set as the content view before initListener looks
     * up the RecyclerView inside it.
     */
    constructor(context: Activity) : super(context) {
        this.context = context
        mInflater = LayoutInflater.from(context)
        this.view = mInflater!!.inflate(R.layout.pop_list_multicurrency, null)
        this.contentView = view
        initView(view!!)
        initListener()
    }

    /**
     * Leaves view, context and the RecyclerView unset, so popView, popHeight, loadData and the
     * alpha methods have nothing to work on.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    private fun initView(v: View) {
        // At density 3.0 the width is 270 × 3 + 0.5 = 810.5, truncated to 810px; a height of -1 is
        // MATCH_PARENT.
        val w = dip2px(context!!, 270f)
        this.width = w
        this.height = -1
        // Being focusable and outside-touchable with a background set lets an outside tap dismiss
        // the popup, which runs the dismiss override and restores the alpha.
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        this.animationStyle = R.style.popWindow_anim_style
    }

    private fun initListener() {
        // The adapter is not attached here; loadData attaches it after filling it.
        rc_view = view!!.findViewById(R.id.rc_view) as RecyclerView
        rc_view!!.layoutManager = MyLinearLayoutManager(rc_view!!.context)
        rc_view!!.itemAnimator = DefaultItemAnimator()
        rc_view!!.addItemDecoration(createVerticalDividerItemDecoration(rc_view!!.context!!, ContextCompat.getDrawable(rc_view!!.context!!, R.drawable.devider_ds_split_height_1dp)!!))
        rc_view!!.setHasFixedSize(true)
        rc_view!!.isNestedScrollingEnabled = false
    }


    /**
     * Works only while the popup is showing, so callers show it first; otherwise the call does
     * nothing and the list keeps its old rows. Each non-null section of cc adds its header, then
     * one row per symbol in config order.
     */
    fun loadData(cc: CurrencyConfig, event: DataPriceEvent, dse: DataShotEvent) {
        if (this.isShowing) {
            this.mDataShotEvent = dse
            val data = ArrayList<DBZModel>()
            val title1 = "主板"
            // Header rows carry their title in the fourth argument, where currency rows pass an
            // empty string; that is how the adapter tells the two apart.
            val m1 = DBZModel(0, "", "", title1, "")
            val title2 = "平台币"
            val m2 = DBZModel(0, "", "", title2, "")
            val title3 = "主流币"
            val m3 = DBZModel(0, "", "", title3, "")
            var model: DBZModel?
            var temp: String
            // A null list skips the whole section, header included; an empty list still adds a
            // header with no rows under it.
            if (cc.base != null) {
                data.add(m1)
                for (i in cc.base!!.indices) {
                    temp = cc.base!![i]
                    if (event.data!!.containsKey(temp) && mDataShotEvent!!.data!!.containsKey(temp)) {
                        val quote = event.data!![temp.trim { it <= ' ' }]!!.toQuote()
                        // The previous close comes from the snapshot event, not the price event;
                        // a symbol missing from the snapshot takes the empty-row branch below.
                        quote.prevClosePx = mDataShotEvent!!.data!![temp]!!.toQuote().prevClosePx
                        val upsDowns = quote.upsAndDownsPercent!!
                        val color: Int
                        val index_percent: String
                        // The color flag is 1 for a falling quote when isProfitRedGreenLoss is
                        // true, and for a non-falling quote when it is false; the adapter shows 1
                        // in green. A non-negative percent gets a leading "+", so 1.25 becomes
                        // +1.25.
                        if (upsDowns.contains("-")) {
                            if (ColorService.isProfitRedGreenLoss()) {
                                color = 1
                                index_percent = "" + upsDowns
                            } else {
                                color = 0
                                index_percent = "" + upsDowns
                            }
                        } else {
                            if (ColorService.isProfitRedGreenLoss()) {
                                color = 0
                                index_percent = "" + "+" + upsDowns
                            } else {
                                color = 1
                                index_percent = "" + "+" + upsDowns
                            }
                        }
                        // Small prices get four decimals and larger ones two. The raw value P is
                        // scaled through angle2yuan in both branches so the displayed magnitude
                        // matches.
                        if (event.data!![temp.trim { it <= ' ' }]!!.P < 100000) {
                            // P = 99999 takes this four-decimal branch and P = 100000 takes the
                            // two-decimal one below; either way the row stores the trimmed symbol.
                            val doubles = (angle2yuan(event.data!![temp.trim { it <= ' ' }]!!.P * 1000, 2).toDouble() / 100000.0).toBigDecimalFormatString("0.0000").toString()

                            model = DBZModel(color, temp.trim { it <= ' ' }, doubles, "", index_percent)
                        } else {
                            model = DBZModel(color, temp.trim { it <= ' ' }, angle2yuan(event.data!![temp.trim { it <= ' ' }]!!.P / 100.0, 2).toDouble().toBigDecimalFormatString("0.00").toString(), "", index_percent)
                        }
                    } else {
                        // A flag of 0 with empty price and change makes the adapter draw this row
                        // red with blank values.
                        model = DBZModel(0, temp.trim { it <= ' ' }, "", "", "")
                    }
                    data.add(model!!)
                }
            }
            // Built the same way as the first section, for the plat list under its own header.
            if (cc.plat != null) {
                data.add(m2)
                for (i in cc.plat!!.indices) {
                    temp = cc.plat!![i]
                    if (event.data!!.containsKey(temp) && mDataShotEvent!!.data!!.containsKey(temp)) {
                        val quote = event.data!![temp.trim { it <= ' ' }]!!.toQuote()
                        quote.prevClosePx = mDataShotEvent!!.data!![temp]!!.toQuote().prevClosePx
                        val upsDowns = quote.upsAndDownsPercent!!
                        val color: Int
                        val index_percent: String
                        if (upsDowns.contains("-")) {
                            if (ColorService.isProfitRedGreenLoss()) {
                                color = 1
                                index_percent = "" + upsDowns
                            } else {
                                color = 0
                                index_percent = "" + upsDowns
                            }
                        } else {
                            if (ColorService.isProfitRedGreenLoss()) {
                                color = 0
                                index_percent = "" + "+" + upsDowns
                            } else {
                                color = 1
                                index_percent = "" + "+" + upsDowns
                            }
                        }
                        if (event.data!![temp.trim { it <= ' ' }]!!.P < 100000) {
                            val doubles = (angle2yuan(event.data!![temp.trim { it <= ' ' }]!!.P * 1000, 2).toDouble() / 100000.0).toBigDecimalFormatString("0.0000").toString()

                            model = DBZModel(color, temp.trim { it <= ' ' }, doubles, "", index_percent)
                        } else {
                            model = DBZModel(color, temp.trim { it <= ' ' }, angle2yuan(event.data!![temp.trim { it <= ' ' }]!!.P / 100.0, 2).toDouble().toBigDecimalFormatString("0.00").toString(), "", index_percent)
                        }
                    } else {
                        model = DBZModel(0, temp.trim { it <= ' ' }, "", "", "")
                    }
                    data.add(model!!)
                }
            }
            // Built the same way again for the main list; the three loops fix the section order as
            // base, plat, main.
            if (cc.main != null) {
                data.add(m3)
                for (i in cc.main!!.indices) {
                    temp = cc.main!![i]// 遍历列表
                    if (event.data!!.containsKey(temp) && mDataShotEvent!!.data!!.containsKey(temp)) {
                        val quote = event.data!![temp.trim { it <= ' ' }]!!.toQuote()
                        quote.prevClosePx = mDataShotEvent!!.data!![temp]!!.toQuote().prevClosePx
                        val upsDowns = quote.upsAndDownsPercent!!
                        val color: Int
                        val index_percent: String
                        if (upsDowns.contains("-")) {
                            if (ColorService.isProfitRedGreenLoss()) {
                                color = 1
                                index_percent = "" + upsDowns
                            } else {
                                color = 0
                                index_percent = "" + upsDowns
                            }
                        } else {
                            if (ColorService.isProfitRedGreenLoss()) {
                                color = 0
                                index_percent = "" + "+" + upsDowns
                            } else {
                                color = 1
                                index_percent = "" + "+" + upsDowns
                            }
                        }
                        if (event.data!![temp.trim { it <= ' ' }]!!.P < 100000) {
                            val doubles = (angle2yuan(event.data!![temp.trim { it <= ' ' }]!!.P * 1000, 2).toDouble() / 100000.0).toBigDecimalFormatString("0.0000").toString()

                            model = DBZModel(color, temp.trim { it <= ' ' }, doubles, "", index_percent)
                        } else {
                            model = DBZModel(color, temp.trim { it <= ' ' }, angle2yuan(event.data!![temp.trim { it <= ' ' }]!!.P / 100.0, 2).toDouble().toBigDecimalFormatString("0.00").toString(), "", index_percent)
                        }
                    } else {
                        model = DBZModel(0, temp.trim { it <= ' ' }, "", "", "")
                    }
                    data.add(model!!)
                }
            }
            // setNewData replaces the whole list rather than appending, so rows from the previous
            // call disappear.
            mAdapter.setNewData(data)
            rc_view?.adapter = mAdapter
        }
    }

    fun isInit(): Boolean {
        return init
    }

    fun setBgAlpha(bgAlpha: Float) {
        // Values below 1 add FLAG_DIM_BEHIND and exactly 1 clears it; the attributes are assigned
        // back because that is what makes the window apply the new alpha.
        val lp = context!!.window.attributes
        lp.alpha = bgAlpha
        if (bgAlpha == 1f) {
            context!!.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            context!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        context!!.window.attributes = lp
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // Both show paths dim to 0.7 after showing, and dismiss undoes it by resetting to 1.
        setBgAlpha(0.7f)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        setBgAlpha(0.7f)
    }

    /**
     * 关闭popWindow
     */
    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss, so every dismissal restores the window, whether it comes from
        // an outside tap or from a selection.
        setBgAlpha(1f)
    }

    /**
     * dp 转 px
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 1.5dp at density 3.0 is 4.5, and adding 0.5
        // gives 5px instead of truncating to 4.
        return (dpValue * scale + 0.5f).toInt()
    }
}
