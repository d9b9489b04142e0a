/*
 * Binds each withdrawal FundFlow record into one list row, taking strings from
 * WalletWithdrawHistoryFragment and times from its shared DATE_FORMAT, and forwards taps on the
 * order-id area to the fragment's child-click listener.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.socket.model.FundFlow
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toMillisecond

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlin.math.abs

import rwp.fund.R
import rwp.fund.internal.fragment.WalletWithdrawHistoryFragment.Companion.DATE_FORMAT

/**
 * 提现列表条目
 */
internal class HistoryAdapter(
        private val fragment: WalletWithdrawHistoryFragment
        , layoutId: Int
): BaseQuickAdapter<FundFlow, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: FundFlow) {
        helper.setImageResource(R.id.iv, R.drawable.ic_wallet_withdraw_history)
        // Passing false to setGone hides the amount block in every row.
        helper.setGone(R.id.rl_amount, false)
        // Status "99" shows the done text and "-99" the failure text; any other code falls back to
        // processing.
        helper.setText(R.id.tv_status, when (item.status) {
            "99" -> fragment.getString(R.string.deal_done)
            "-99" -> fragment.getString(R.string.withdraw_fail)
            else -> fragment.getString(R.string.being_processed)
        })
        helper.setText(R.id.tv_desc, fragment.getString(R.string.wallet_withdraw))
        helper.setText(R.id.tv_order_no, item.txid)
        // abs drops a negative sign, so amounts of -500 and 500 display alike.
        helper.setText(R.id.tv_count, angle2yuan(abs(item.amount), 2).toPlainString())
        helper.setText(R.id.tv_time, DATE_FORMAT.format(item.createtime.toMillisecond()))
        helper.setGone(R.id.ll_order, false)
        // This registration is what lets the fragment's setOnItemChildClickListener fire for
        // rl_order_id.
        helper.addOnClickListener(R.id.rl_order_id)
    }


}
