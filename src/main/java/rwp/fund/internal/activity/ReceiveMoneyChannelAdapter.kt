/*
 * Binds each payment method row, setting its icon and name from pay_type and its account text, and
 * registers the click targets that the activity's item-child listener handles.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.http.bean.DepositeMethod

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import rwp.fund.R

class ReceiveMoneyChannelAdapter(private val activity: ReceiveMoneyChannelActivity, layoutResId: Int) : BaseQuickAdapter<DepositeMethod.RetDataBean.PayMethodsBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: DepositeMethod.RetDataBean.PayMethodsBean) {
        helper?.setImageResource(R.id.iv, if (item.pay_type == "1") R.drawable.ic_alipay else R.drawable.ic_bank_card)
        // Types other than "1" or "2" get an empty name but still show the bank card icon.
        helper?.setText(R.id.tv_channel_name, when (item.pay_type) {
            "1" -> activity.getString(R.string.alipay)
            "2" -> activity.getString(R.string.bank_card)
            else -> ""
        })
        helper?.setText(R.id.tv_account, item.account)
        // Row selection is clickable only in selection mode, while the update button always is.
        if (activity.selectChannel) {
            helper?.addOnClickListener(R.id.rl_handle)
        }
        helper?.addOnClickListener(R.id.tv_update)
    }
}
