/*
 * Displays recharge amounts as a two-column grid of tappable tiles that does not scroll. Each tile
 * shows the amount, a ¥ price derived from radio, and a bonus marker taken from zjList. setNewData
 * sizes the view to fit every row, attaches the lazily built adapter and loads the amounts. A tap
 * moves selectedPosition, redraws the grid and copies the amount into the linked EditText, and
 * getAmount reads that same selection.
 */
package rwp.fund.internal.widget

import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.bean.AppConfig

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.EditText

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import unnamed.createVerticalDividerItemDecoration

import rwp.fund.R

class RechargeRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Indexes the adapter's data. It starts at 0, so the first amount counts as selected and
     * getAmount returns it before any tap.
     */
    private var selectedPosition = 0
    val getConfig: AppConfig? = AppConfigHelper.getConfig(context)
    /**
     * Setting this redraws every tile so the prices follow the new rate, and while it is null each
     * price shows "--".
     */
    var radio: Double? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var activityOn = false
    var et: EditText? = null
    var zjList = HashMap<String, Int>()

    /**
     * The adapter is created on first access, which may come from the radio setter, getAmount or
     * setNewData, and its click listener is attached only once, here.
     */
    private val amountAdapter: BaseQuickAdapter<Int, BaseViewHolder> by lazy {
        val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_recharge_radio) {
            override fun convert(helper: BaseViewHolder?, item: Int) {

                helper?.setText(R.id.tv_amount, item.toString())
                // radio is radio_e2, the rate times 100. With radio 710 and item 100, r is 71000,
                // and the two conversions to yuan turn 7100000 into ¥710.00.
                val r = radio?.times(100)
                if (r == null) {
                    helper?.setText(R.id.tv_rmb, "--")
                } else {
                    var tradeCount = item.toDouble().times(r).toBigDecimal()
                    tradeCount = tradeCount.toYuan(4)
                    tradeCount = tradeCount.toYuan(4)
                    helper?.setText(R.id.tv_rmb, "¥" + tradeCount.toFormatString("0.00"))
                }

                // Only the tile whose adapterPosition equals selectedPosition gets the highlight
                // background and colors, and all other tiles get the default ones.
                val itemAmount = helper?.adapterPosition == selectedPosition
                if (itemAmount) {
                    helper?.setBackgroundRes(R.id.ll, R.drawable.fade_recharge_yellow)
                    helper?.setTextColor(R.id.tv_amount, ContextCompat.getColor(context, R.color.radio_selected))
                    helper?.setTextColor(R.id.tv_rmb, ContextCompat.getColor(context, R.color.radio_selected))
                } else {
                    helper?.setBackgroundRes(R.id.ll, R.drawable.shape_ds_line_border_round_4dp)
                    helper?.setTextColor(R.id.tv_amount, ContextCompat.getColor(context, R.color.ds_second_level_text))
                    helper?.setTextColor(R.id.tv_rmb, ContextCompat.getColor(context, R.color.ds_third_level_text))
                }
                helper?.addOnClickListener(R.id.ll)

                // Bonuses are keyed by the amount as a string. Only a positive value shows
                // tv_marker and writes the value into tv_song, while a zero, a negative value or a
                // missing key hides the marker.
                if (zjList!!.containsKey(item.toString())){
                    var zj = zjList!![item.toString()]
                    if (zj!! > 0){
                        helper?.setGone(R.id.tv_marker, true)
                        helper?.setText(R.id.tv_song, zjList!![item.toString()].toString())
                    }else{
                        helper?.setGone(R.id.tv_marker, false)
                    }
                }else{
                    helper?.setGone(R.id.tv_marker, false)
                }

            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ll) {
                selectedPosition = position
                // A full refresh also clears the highlight from the previously selected tile.
                adapter.notifyDataSetChanged()
                et?.setText(getAmount().toString())
            }
        }
        adapter
    }

    init {
        // Vertical scrolling is disabled, so the grid relies on the explicit height set in
        // setNewData to show every row.
        layoutManager = object : GridLayoutManager(context, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        itemAnimator = DefaultItemAnimator()
        val verticalDividerItemDecoration = createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_5dp)!!)
        addItemDecoration(verticalDividerItemDecoration)

    }

    /**
     * The height is computed in px from the row count. For example, 5 amounts give 3 rows, which
     * is 3×50dp of tiles plus 2×5dp of gaps, plus padding, plus the margins and 30 px when the
     * params carry margins. The view must already have layoutParams.
     */
    fun setNewData(amounts: List<Int>, zj: HashMap<String, Int>) {
        zjList = zj

        val ceil = Math.ceil(amounts.size / 2.0).toInt()
        val layoutParams = layoutParams
        var len = SizeUtils.dp2px(50f * ceil) + SizeUtils.dp2px(5f * (ceil - 1))
        len += paddingTop + paddingBottom
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            len += layoutParams.topMargin + layoutParams.bottomMargin
            len += 30
        }
        layoutParams.height = len
        this@RechargeRadioGroup.layoutParams = layoutParams
        adapter = amountAdapter
        amountAdapter.setNewData(amounts)
    }

    fun getAmount(): Int {
        // Returns 0 for an empty list and otherwise the amount at selectedPosition.
        return if (amountAdapter.itemCount > 0) amountAdapter.data[selectedPosition] else 0
    }

    fun notifyDataSetChanged() {
        amountAdapter.notifyDataSetChanged()
    }

    /**
     * Fills the field at once, so it shows the current selection before any tap.
     */
    fun setEditText(e: EditText) {
        et = e
        et?.setText(getAmount().toString())
    }

}
