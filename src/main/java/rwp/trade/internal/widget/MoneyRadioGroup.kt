/*
 * Shows a list of strings as a non-scrolling grid of buttons, with one of them highlighted as the
 * selection. setNewData sets the view's height from the row count and keeps the previous value
 * selected if it is still in the list. It then loads the adapter and reports the chosen value. A
 * tap on a button goes through setCurrentValue, which moves the selection, rebinds every item and
 * reports the value again. The column count is stored in MoneyConfig.DefaultMCount, not in this
 * view.
 */
package rwp.trade.internal.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rwp.trade.R
import rwp.trade.internal.model.MoneyConfig
import unnamed.createVerticalDividerItemDecoration

open class MoneyRadioGroup @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    // Index into the adapter data of the highlighted item. getValue reads adapter.data at this
    // index whenever data is non-empty.
    private var selectedPosition: Int = 0
    private var mShowIcon = false
    private val adapter by lazy {
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_money_radio_button) {
            override fun convert(helper: BaseViewHolder?, item: String) {
                helper?.setText(R.id.tv, transformValue(item))
                // Each item compares its position with selectedPosition, so the colours change
                // only when the items are rebound.
                if (helper?.adapterPosition == selectedPosition) {
                    helper.setTextColor(R.id.tv, ContextCompat.getColor(context, R.color.money_selected))
                    helper.setBackgroundRes(R.id.tv, R.drawable.shape_money_yellow)
                } else {
                    helper?.setTextColor(R.id.tv, ContextCompat.getColor(context, R.color.text_content999))
                    helper?.setBackgroundRes(R.id.tv, R.drawable.shape_unselected_border_round)
                }
                // Only the last item gets the icon. The else branch clears the drawable, because a
                // recycled view may still hold one from an earlier bind.
                if (mShowIcon && helper?.adapterPosition == data.lastIndex) {
                    with(helper.getView<TextView>(R.id.tv)) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.huojian), null)
                    }
                } else {
                    helper?.getView<TextView>(R.id.tv)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                helper?.addOnClickListener(R.id.tv)
            }
        }.apply {
            // A tap on the text view sends the item's string to setCurrentValue.
            setOnItemChildClickListener { baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int ->
                val model = getItem(position)

                when (view.id) {
                    R.id.tv -> {
                        setCurrentValue(model!!)
                    }
                }
            }
        }
    }

    // Does nothing by default. It is called from setNewData when the list is non-empty, and for
    // each matching entry in setCurrentValue.
    var onCheckedChangeListener: (MoneyRadioGroup, String) -> Unit = { _, _ ->

    }

    init {
        // The initial column count is read here. setNewData refreshes this grid's span, so later
        // calls to setColumnSize or showIcon take effect with the next data.
        setLayoutManager(object : GridLayoutManager(context, getColumnSize()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        })
        itemAnimator = DefaultItemAnimator()
        addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_5dp)!!))
    }

    fun setNewData(values: List<String>) {
        val oldValue = getValue()
        var position = 0
        if (oldValue != null) {
            // If the old value occurs more than once, the last match wins. If it is missing,
            // position 0 is used. For example, old "50" in ["10","50","50"] gives 2.
            position = values.withIndex().filter { it.value == oldValue }.map { it.index }.run { if (isEmpty()) 0 else last() }
        }
        (layoutManager as? GridLayoutManager)?.spanCount = getColumnSize()
        val layoutParams = layoutParams
        //显示几行
        val row = Math.ceil((values.size * 1.0) / getColumnSize()).toInt()
        // Height is fixed from the row count: 40dp per row plus a 5dp gap between rows, plus
        // padding and vertical margins. For example, 7 values in 3 columns give 3 rows, so 120dp +
        // 10dp. With no values, row is 0 and there is no gap.
        var height = SizeUtils.dp2px(row * 40F) + SizeUtils.dp2px(maxOf(row - 1, 0) * 5F) + paddingTop + paddingBottom
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            height += layoutParams.topMargin + layoutParams.bottomMargin
        }
        layoutParams.height = height
        setLayoutParams(layoutParams)
        setAdapter(adapter)
        // Set before adapter.setNewData, so the bind pass that follows highlights the right item.
        selectedPosition = position
        adapter.setNewData(values)
        // With an empty list, position is 0 and the data size is 0. The else branch then finds no
        // first value, so the listener is not called.
        if (selectedPosition < adapter.data.size) {
            val dataPosition = adapter.data[selectedPosition]
            onCheckedChangeListener.invoke(this, dataPosition)
        } else {
            values.firstOrNull()?.let { onCheckedChangeListener.invoke(this, it) }
        }
    }

    fun getValue(): String? {
        // setNewData calls this before the new data is loaded, so it returns the value from the
        // old list.
        return if (adapter.itemCount > 0) adapter.data[selectedPosition] else null
    }

    fun setCurrentValue(value: String) {
        // A value not in the data leaves the selection as it is and redraws nothing. With
        // duplicates, the listener fires once per match and the selection ends on the last one.
        for (i in 0..adapter.data.size - 1) {
            if (value == adapter.data[i]) {
                selectedPosition = i
                adapter.notifyDataSetChanged()
                onCheckedChangeListener.invoke(this, value)
            }
        }
    }

    // Both branches return the same configured count.
    open fun getColumnSize(): Int {
        if (mShowIcon) {
            return MoneyConfig.DefaultMCount
        }

        return MoneyConfig.DefaultMCount;
    }

    /**
     * 设置列数
     *
     * @param count 列数
     */
    open fun setColumnSize(count: Int) {
        MoneyConfig.DefaultMCount = count
    }

    // Changes only the displayed text. Selection, getValue and the listener still use the raw
    // string.
    open fun transformValue(item: String): String {
        return item
    }

    fun getData(): List<String> {
        return adapter.data
    }

    fun showIcon(isShow:Boolean = false){
        mShowIcon = isShow
    }
}
