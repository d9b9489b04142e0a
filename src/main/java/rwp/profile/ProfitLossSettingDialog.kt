/*
 * Lets the user choose whether profit is shown in red and loss in green, or the other way round.
 * The radio group starts on the current ColorService setting. Confirm saves the choice, posts a
 * ProfitLossSettingEvent on the default EventBus so subscribers can react, shows a toast and
 * closes. Close and cancel dismiss without saving.
 */
package rwp.profile

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.ColorService

import kotlinx.android.synthetic.main.dialog_profit_loss_setting.*

import org.greenrobot.eventbus.EventBus

import rwp.profile.export.ProfitLossSettingEvent

class ProfitLossSettingDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.dialog_profit_loss_setting

    override fun initView() {
        super.initView()
        ib_close.setOnClickListener { dismiss() }
        sb_cancel.setOnClickListener { dismiss() }

        if (ColorService.isProfitRedGreenLoss()) {
            rg.check(R.id.rb_red_profit)
        } else {
            rg.check(R.id.rb_green_profit)
        }

        sb_confirm.setOnClickListener {
            // Any checked id other than rb_red_profit, including no selection, saves false.
            if (rg.checkedRadioButtonId == R.id.rb_red_profit) {
                ColorService.setProfitRedGreenLoss(true)
            } else {
                ColorService.setProfitRedGreenLoss(false)
            }
            EventBus.getDefault().post(ProfitLossSettingEvent())
            showLongToast("设置成功")
            dismiss()
        }
    }
}
