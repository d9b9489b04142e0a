/*
 * Handles a tap on a coupon row's action button by opening the buy screen. The coupon's amount is
 * passed as the coupontype extra.
 */
package rwp.trade.internal.activity

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter

import rwp.trade.R

class CouponItemChildClickListener(private val adapter: CouponAdapter) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // The position comes from the adapter's own child-click callback, so it indexes that
        // adapter's data.
        val model = adapter.getItem(position)!!
        when {
            view.id == R.id.sb_action -> ARouter.getInstance().build("/trade/buy").withInt("index", 1).withDouble("coupontype", model.coupon_amount_e2!!).navigation()
        }
    }
}
