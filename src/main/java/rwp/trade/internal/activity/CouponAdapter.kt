/*
 * Fills each coupon row from a CouponModel with its amount and end time. It also registers the
 * row's action button so that child clicks reach the activity's listener.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.http.bean.CouponModel
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

import rwp.trade.R

class CouponAdapter(private val activity: CouponsActivity, layoutResId: Int) : BaseQuickAdapter<CouponModel, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: CouponModel) {
        helper.setText(R.id.tv_btc, item.coupon_amount_e2?.toYuan(2).toString())
        // end_time must be non-null, or the double-bang throws while the row is bound.
        helper.setText(R.id.tv_date, activity.resources.getString(R.string.valid_until) + " " + CouponsActivity.DATE_FORMAT.format(Date(item.end_time!!.toMillisecond())))
        helper.addOnClickListener(R.id.sb_action)
    }
}
