/*
 * Binds one recharge record to each list row. It maps the numeric state to a status label and
 * formats the time and the two amounts. It also shows or hides the order row and the action button
 * depending on the state. String resources and the date formatter come from the owning fragment.
 * Taps on the order-id row and the action button are only registered here; the fragment's
 * child-click listener handles them.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.http.bean.RechargeList
import ai.rrr.rwp.socket.util.toMillisecond
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rwp.fund.R

class RechargeAdapter(private val fragment: RechargeHistoryFragment, layoutResId: Int)
    : BaseQuickAdapter<RechargeList.RetDataBean.ListBean, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: RechargeList.RetDataBean.ListBean) {

        helper.setImageResource(R.id.iv, R.drawable.ic_money)

        // state arrives as a string and is parsed to an int: -99, 1, 2 and 3 each get a fixed
        // label, and any other value falls back to the underway string resource.
        val state = when (Integer.parseInt(item.state)) {
            -99 -> fragment.getString(R.string.buyer_cancel)
            1 -> "已创建,等待付款"
            2 -> "已付款,等待确认"
            3 -> fragment.getString(R.string.already_transfer)
            else -> fragment.getString(R.string.underway)
        }
        helper.setText(R.id.tv_status, state)
        helper.setText(R.id.tv_desc, fragment.getString(R.string.recharge))
        helper.setText(R.id.tv_order_no, item.id)

        // create_time is converted to milliseconds and formatted with the fragment's shared
        // pattern; a null create_time sets null text.
        helper.setText(R.id.tv_time, item.create_time?.toMillisecond()?.let { RechargeHistoryFragment.DATE_FORMAT.format(it) })
        // Both amounts are rounded to two decimals, e.g. "3.456" shows as "3.46 ", with a trailing
        // space here and a leading space on the next line.
        helper.setText(R.id.tv_count, String.format("%.2f ", item.orderusdt.toDouble()))
        helper.setText(R.id.tv_amount, String.format(" %.2f", item.orderrmb.toDouble()))

        helper.setText(R.id.btn_action, fragment.getString(R.string.enter_order))
        // ll_order is gone for every state except 3, so only state 3 shows the order row.
        helper.setGone(R.id.ll_order, Integer.parseInt(item.state) != 3)//已打币，都需要隐藏按钮
        helper.addOnClickListener(R.id.rl_order_id)
        helper.addOnClickListener(R.id.btn_action)

        helper.setVisible(R.id.btn_action, Integer.parseInt(item.state) != -99)//已取消，没有按钮
    }

}
