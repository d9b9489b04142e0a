/*
 * Wraps a FollowInfo list adapter so fixed header views appear before its rows and footer views
 * after them, all in one RecyclerView. The header count and the inner item count split positions
 * into three ranges. getItemViewType gives headers and footers their map keys as view types, and
 * onCreateViewHolder turns those keys back into holders around the stored views. Every other
 * position goes to the inner adapter with the header count subtracted.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.socket.model.FollowInfo

import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HeaderAndFooterWrapper(val innerAdapter: BaseQuickAdapter<FollowInfo, BaseViewHolder>) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Headers get keys 100000, 100001 and so on, and footers get 200000 upward. Inner view types
     * must stay clear of these ranges, or their rows would be built from a header or footer view.
     */
    private val BASE_ITEM_TYPE_HEADER = 100000
    private val BASE_ITEM_TYPE_FOOTER = 200000

    private val mHeaderViews = SparseArrayCompat<View>()
    private val mFootViews = SparseArrayCompat<View>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (mHeaderViews[viewType] != null) {
            return BaseViewHolder(mHeaderViews[viewType])
        } else if (mFootViews[viewType] != null) {
            return BaseViewHolder(mFootViews[viewType])
        }
        return innerAdapter.onCreateViewHolder(parent, viewType)
    }

    // Header and footer positions use their own view types, so that onCreateViewHolder can find their views
    override fun getItemViewType(position: Int): Int {
        if (isHeaderViewPos(position)) {
            return mHeaderViews.keyAt(position)
        }
        if (isFooterViewPos(position)) {
            // Example with 2 headers, 5 rows and 1 footer: position 7 maps to footer index 7 - 2 -
            // 5 = 0, which is key 200000, while position 3 goes to inner position 1.
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount())
        }
        return innerAdapter.getItemViewType(position - getHeadersCount())
    }

    override fun getItemCount(): Int {
        return getHeadersCount() + getFootersCount() + getRealItemCount()
    }

    /**
     * Header and footer holders wrap views that are already filled in, so only inner rows are
     * bound, at their shifted position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (isHeaderViewPos(position)) {
            return
        }
        if (isFooterViewPos(position)) {
            return
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount())
    }

    private fun isHeaderViewPos(position: Int): Boolean {
        return position < getHeadersCount()
    }

    private fun isFooterViewPos(position: Int): Boolean {
        return position >= getHeadersCount() + getRealItemCount()
    }

    fun addHeaderView(view: View) {
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view)
        notifyDataSetChanged()
    }

    fun addFootView(view: View) {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view)
        notifyDataSetChanged()
    }

    fun getHeadersCount(): Int {
        return mHeaderViews.size()
    }

    fun getFootersCount(): Int {
        return mFootViews.size()
    }

    private fun getRealItemCount(): Int {
        return innerAdapter.itemCount
    }
}
