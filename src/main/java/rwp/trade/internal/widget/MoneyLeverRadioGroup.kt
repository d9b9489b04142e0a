/*
 * Shows a list of OrderLever options as a fixed, non-scrolling grid of single-choice buttons and
 * reports the chosen one through onCheckedChangeListener. setNewData sizes the view to fit its
 * rows, attaches the lazily built adapter and keeps the previous choice when its value is still
 * present. A tap goes through setCurrentValue, which moves selectedPosition, redraws every cell
 * and notifies the listener. Disabled levers ("1") cannot be chosen unless simulation mode is set
 * with setSimul.
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.http.bean.OrderLever
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.bbj.framework.utils.BBJSpUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rwp.trade.R
import rwp.trade.internal.model.MoneyConfig
import unnamed.createVerticalDividerItemDecoration

open class MoneyLeverRadioGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {

    private val radioAdapter: BaseQuickAdapter<OrderLever, BaseViewHolder> by lazy {
        val leverAdapter = object : BaseQuickAdapter<OrderLever, BaseViewHolder>(R.layout.item_money_radio_button) {
            // A disabled cell is greyed out even when it sits at selectedPosition. Outside
            // simulation mode the disabled style takes priority over the selected style.
            override fun convert(helper: BaseViewHolder?, item: OrderLever) {
                helper?.setText(R.id.tv, transformValue(item))
                if ((item.disabled != null && item.disabled == "1") && !misSimul) {
                    // 禁用
                    helper?.setTextColor(R.id.tv, ContextCompat.getColor(context, R.color.ds_third_level_text))
                    helper?.setBackgroundRes(R.id.tv, R.drawable.shape_disable_border_round)
                } else {
                    // 非禁用
                    if (helper?.adapterPosition == selectedPosition) {
                        helper?.setTextColor(R.id.tv, ContextCompat.getColor(context, R.color.money_selected))
                        helper?.setBackgroundRes(R.id.tv, R.drawable.shape_money_yellow)
                    } else {
                        helper?.setTextColor(
                            R.id.tv,
                            ContextCompat.getColor(context, R.color.ds_third_level_text)
                        )
                        helper?.setBackgroundRes(R.id.tv, R.drawable.shape_unselected_border_round)
                    }
                }

                // the last item gets the rocket icon when icons are shown
                if (mShowIcon && helper?.adapterPosition == data.lastIndex) {
                    helper?.getView<TextView>(R.id.tv)?.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(context, R.drawable.huojian), null
                    )
                } else {
                    helper?.getView<TextView>(R.id.tv)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }

                helper?.addOnClickListener(R.id.tv)
            }
        }

        // The lever is saved to preferences under the same condition that setCurrentValue checks.
        // This means only a choice that can actually be selected is remembered.
        leverAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.getId() == R.id.tv) {
                val item = leverAdapter.getItem(position)!!
                setCurrentValue(item)
                if ("1" != item.disabled || misSimul) BBJSpUtils.setString(context, "last_set_lever", item.value)
                Log.e("will-test","？？？？？？？"+BBJSpUtils.getString(context,"last_set_lever",""))
                Log.e("will-test","!!!!!!!!!!!!!!!!!!!!!!"+item.value)

            }
        }

        leverAdapter
    }


    init {
        // This runs before the fields declared below are initialised. An override of getColumnSize
        // therefore sees mShowIcon as false here, and setNewData applies the span count again
        // later.
        layoutManager = object : GridLayoutManager(context, getColumnSize()) {
            override fun canScrollVertically(): Boolean = false
        }
        itemAnimator = DefaultItemAnimator()
        val divider = ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_5dp)!!
        addItemDecoration(createVerticalDividerItemDecoration(context, divider))
    }

    private var mShowIcon = false
    private var misSimul = false
    var onCheckedChangeListener: (MoneyLeverRadioGroup, OrderLever) -> Unit = { _, _ -> }
    /**
     * This is an index into radioAdapter.data. The value getter reads it without checking bounds,
     * so it must stay valid for the current list.
     */
    private var selectedPosition = 0

    fun setNewData(values: List<OrderLever>) {
        val oldValue = value
        Log.e("will-test", "old=====================$oldValue")
        // The previous choice is found again by matching its value string. If it is absent, or
        // nothing was chosen before, the first item is selected.
        var oldSelectedIndex = 0
        oldValue?.apply {
            values.forEachIndexed { index, orderLever ->
                if (value == orderLever.value) oldSelectedIndex = index
            }
        }
        (layoutManager as? GridLayoutManager)?.spanCount = getColumnSize()
        // For example, 5 levers in 3 columns give ceil(5/3) = 2 rows, so the height is dp2px(80) +
        // dp2px(5) plus padding and margins.
        val count = Math.ceil(values.size * 1.0 / getColumnSize()).toInt()
        layoutParams.apply {
            var height = SizeUtils.dp2px(count * 40f) + SizeUtils.dp2px(maxOf(count - 1, 0) * 5f) + paddingTop + paddingBottom
            if (this is ViewGroup.MarginLayoutParams) {
                height += topMargin + bottomMargin
            }
            layoutParams.height = height

            setLayoutParams(layoutParams)
            adapter = radioAdapter

            // selectedPosition is set before the new data is pushed, so cells are bound with the
            // carried-over choice already in place.
            selectedPosition = oldSelectedIndex
            radioAdapter.setNewData(values)

            // oldSelectedIndex is always an index into values, so this branch fails only for an
            // empty list. In that case the listener is not called.
            if (selectedPosition < radioAdapter.data.size) {
                val item = radioAdapter.data[selectedPosition]
                onCheckedChangeListener(this@MoneyLeverRadioGroup, item)
            } else {
                val item = values.firstOrNull()
                item?.let { onCheckedChangeListener(this@MoneyLeverRadioGroup, it) }
            }
        }
    }

    /**
     * setNewData reads this for both the span count and the row count, so an override changes
     * layout and height together.
     */
    open fun getColumnSize(): Int {
        if (mShowIcon)
            return MoneyConfig.DefaultLCount
        else
            return MoneyConfig.DefaultLCount
    }

    open fun transformValue(item: OrderLever): String {
        return item.value
    }

    val value
        get() = if (radioAdapter.itemCount > 0) radioAdapter.data[selectedPosition] else null

    fun getData(): List<OrderLever> = radioAdapter.data

    /**
     * If several items share the value, each match fires the listener and the selection ends on
     * the last of them. If nothing matches, neither the selection nor the view changes.
     */
    fun setCurrentValue(value: OrderLever) {
        if ("1" == value.disabled && !misSimul)
            return

        radioAdapter.data.forEachIndexed { index, orderLever ->
            if (value.value == orderLever.value) {
                selectedPosition = index
                radioAdapter.notifyDataSetChanged()
                onCheckedChangeListener(this, value)
            }
        }
    }

    fun showIcon(isShow: Boolean = false) {
        mShowIcon = isShow
    }

    fun setSimul(simul: Boolean = false) {
        misSimul = simul
    }

}
