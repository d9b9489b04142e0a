/*
 * Binds each FundFlow record to one recharge-history row for the list in
 * WalletRechargeHistoryFragment, whose getString and shared DATE_FORMAT it uses. The icon, status
 * and description are fixed; only the txid, time and the two amounts vary per record.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.socket.model.FundFlow
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rwp.fund.R

internal class RechargeHistoryAdapter(
        private val fragment: WalletRechargeHistoryFragment,
        layoutResId: Int
) : BaseQuickAdapter<FundFlow, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: FundFlow) {
        helper.setImageResource(R.id.iv, R.drawable.ic_wallet_recharge_history)
        helper.setText(R.id.tv_status, fragment.getString(R.string.already_transfer))
        helper.setText(R.id.tv_desc, fragment.getString(R.string.wallet_transfer))
        helper.setText(R.id.tv_order_no, item.txid)
        helper.setText(R.id.tv_time, WalletRechargeHistoryFragment.DATE_FORMAT.format(item.createtime.toMillisecond()))
        // The count is the amount minus the fee, made positive: amount 1000 with fee 10 gives 990,
        // and amount -1000 with fee 10 gives 1010. The result then goes through angle2yuan, and
        // toPlainString keeps the BigDecimal out of exponent notation.
        helper.setText(R.id.tv_count, angle2yuan(Math.abs(item.amount - item.fee), 2).toPlainString())
        helper.setText(R.id.tv_amount, angle2yuan(Math.abs(item.amount), 2).toPlainString())
        helper.setGone(R.id.rl_amount, false)
        helper.setGone(R.id.ll_order, false)
        // Registering the row as a child click lets the fragment's item-child listener handle the
        // tap and copy the order id.
        helper.addOnClickListener(R.id.rl_order_id)
    }

}
