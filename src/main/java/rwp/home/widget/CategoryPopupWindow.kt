/*
 * Shows a popup list of the product configs held by CategoryService. Each row reads as the
 * uppercased symbol plus "/USDT", and the currently selected symbol is tinted ds_master. The
 * constructor inflates and measures the layout and wires the RecyclerView. It loads the current
 * configs, shows the progress bar only while the list is empty, and registers a callback so later
 * config updates refresh the rows. Tapping a row runs categoryChangedBlock, stores the new symbol
 * and dismisses. dismiss unregisters the callback, so a dismissed instance no longer follows
 * config updates.
 */
package rwp.home.widget

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.showElseGone
import ai.rrr.rwp.socket.model.ProductConfig
import android.content.Context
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
import rwp.home.R
import rwp.quote.CategoryService
import unnamed.createVerticalDividerItemDecoration

class CategoryPopupWindow(context: Context) : PopupWindow(context) {

    /**
     * Created on first access in init. The color is chosen when each row is bound, so the
     * highlight follows CategoryService.symbol as of the latest refresh.
     */
    private val adapter by lazy {

        object : BaseQuickAdapter<ProductConfig, BaseViewHolder>(R.layout.item_pop_category) {
            override fun convert(helper: BaseViewHolder?, item: ProductConfig) {
                helper?.setText(R.id.tv_content, "${item.symbol?.toUpperCase()}/USDT")
                helper?.setTextColor(
                    R.id.tv_content,
                    ContextCompat.getColor(
                        context,
                        if (CategoryService.symbol == item.symbol) R.color.ds_master else R.color.white
                    )
                )
                // Makes the row root a child-click target; without it the listener below never
                // fires.
                helper?.addOnClickListener(R.id.ll_root)
            }
        }.apply {
            setOnItemChildClickListener { _, _, position ->
                val model = getItem(position)
                // Runs before the symbol is reassigned, so the block still sees the previous
                // symbol.
                categoryChangedBlock()
                // Throws if the item or its symbol is null.
                CategoryService.symbol = model?.symbol!!
                dismiss()
            }
        }
    }

    /**
     * Kept as one stored lambda so the exact same reference can be unregistered in dismiss.
     */
    private val productConfigsChangedCallback: () -> Unit = {
        adapter.notifyDataSetChanged()
        val configs = CategoryService.configs
        adapter.setNewData(configs)
        contentView.findViewById<View>(R.id.pb)?.gone()
    }

    /**
     * No-op by default; the owner assigns it to react to a selection.
     */
    var categoryChangedBlock: () -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.pop_category, null)
            .let {
                // Measuring with unspecified (0) specs gives the view a measured width and height
                // before it is shown.
                it.measure(0, 0)
                contentView = it
            }

        //设置背景使点击外面 popview消失
        setBackgroundDrawable(ColorDrawable(0x00000000))
        isFocusable = true

        val rc_view = contentView.findViewById<RecyclerView>(R.id.rc_view)
        val pb = contentView.findViewById<View>(R.id.pb)

        rc_view.layoutManager = LinearLayoutManager(context).apply {
            setAutoMeasureEnabled(true)
        }
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.addItemDecoration(
            createVerticalDividerItemDecoration(
                context,
                ColorDrawable(ContextCompat.getColor(context, R.color.ds_second_level_text))
            )
        )

        rc_view.adapter = adapter

        val configs = CategoryService.configs
        adapter.setNewData(configs)
        // The bar stays visible only while configs is empty; the update callback hides it later.
        pb.showElseGone { configs.isEmpty() }

        // Paired with the unregister call in dismiss.
        CategoryService.registerProductConfigsChangedCallback(productConfigsChangedCallback)
    }

    override fun dismiss() {
        CategoryService.unregisterProductConfigsChangedCallback(productConfigsChangedCallback)
        super.dismiss()
    }
}
