/*
 * Shows a popup list of the product configs held by CategoryService, one "SYMBOL/USDT" row each,
 * with the current symbol's row in a highlight colour. Tapping a row runs categoryChangedBlock,
 * sets CategoryService.symbol and dismisses the popup. On creation the list is filled from the
 * cached configs, and a progress bar stays visible while that list is empty. A callback registered
 * with CategoryService reloads the list and hides the bar when the configs change. dismiss
 * unregisters the callback again.
 */
package rwp.quote

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.socket.model.ProductConfig
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rwp.common.R
import unnamed.createVerticalDividerItemDecoration

class CategoryPopupWindow(context: Context) : PopupWindow(context) {

    /**
     * Built lazily and bound to the RecyclerView in init. Each row's colour is chosen by comparing
     * with CategoryService.symbol only when the row is bound, so a symbol change shows only after
     * the rows are rebound.
     */
    private val adapter: BaseQuickAdapter<ProductConfig, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ProductConfig, BaseViewHolder>(R.layout.item_pop_category) {
            override fun convert(helper: BaseViewHolder?, item: ProductConfig) {
                helper?.setText(R.id.tv_content, "${item.symbol?.toUpperCase()}/USDT")
                helper?.setTextColor(R.id.tv_content, ContextCompat.getColor(context, if (CategoryService.symbol == item.symbol) R.color.ds_master else R.color.white))
                helper?.addOnClickListener(R.id.ll_root)
            }
        }.apply {
            // categoryChangedBlock runs before the new symbol is assigned, so anything it reads
            // from CategoryService.symbol is still the old value. The !! throws if the item or its
            // symbol is null.
            setOnItemChildClickListener { _, _, position ->
                val model = getItem(position)
                categoryChangedBlock.invoke()
                CategoryService.symbol = model?.symbol!!
                dismiss()
            }
        }
    }

    var categoryChangedBlock: () -> Unit = {}

    /**
     * Kept in a field so that dismiss can pass the identical instance to unregister that init
     * registered.
     */
    private val productConfigsChangedCallback: () -> Unit = {
        adapter.notifyDataSetChanged()
        val configs = CategoryService.configs
        adapter.setNewData(configs)
        contentView.findViewById<View>(R.id.pb)?.gone()
    }

    init {
        // measure(0, 0) passes UNSPECIFIED MeasureSpecs, so the content view has a measured size
        // before the popup is shown.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_category, null).apply { measure(0, 0) }
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isFocusable = true

        val rc_view: RecyclerView = contentView.findViewById(R.id.rc_view)
        val pb: View = contentView.findViewById(R.id.pb)

        rc_view.layoutManager = LinearLayoutManager(context).apply { isAutoMeasureEnabled = true }
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.addItemDecoration(createVerticalDividerItemDecoration(context, ColorDrawable(ContextCompat.getColor(context, R.color.ds_second_level_text))))
        rc_view.adapter = adapter

        val configs = CategoryService.configs
        adapter.setNewData(configs)
        // For example, an empty cache shows the bar until productConfigsChangedCallback delivers
        // configs.
        pb.showElseGone { configs.isEmpty() }

        CategoryService.registerProductConfigsChangedCallback(productConfigsChangedCallback)
    }

    /**
     * Unregistering first stops the long-lived service from calling into this popup after it
     * closes.
     */
    override fun dismiss() {
        CategoryService.unregisterProductConfigsChangedCallback(productConfigsChangedCallback)
        super.dismiss()
    }
}
