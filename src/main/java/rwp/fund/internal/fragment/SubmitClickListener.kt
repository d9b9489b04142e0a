/*
 * Submit-button handler reading state that sendConf set on RechargeFragment. When useOtc is not 1
 * and recharge is closed, a dialog shows inmoney_close_text and runs checkExist only on "继续充值".
 * Otherwise checkExist runs directly.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.AlertDialog
import android.view.View
import rwp.fund.R

internal class SubmitClickListener(val fragment: RechargeFragment):View.OnClickListener {
    override fun onClick(v: View?) {
        if(fragment.useOtc != 1 && !fragment.is_inmoney_open){
            AlertDialog.Builder(fragment.context)
                .setTitle("提示")
                .setMessage(fragment.inmoney_close_text)
                .setCancelable(true)
                .setPositiveButton(fragment.resources.getString(R.string.cancel))
                .setNegativeButton("继续充值") { dialog, me ->
                    dialog.dismiss()
                    fragment.checkExist()
                }
                .show()
        }else{
            fragment.checkExist()
            // This event is recorded only on the direct path, not after continuing from the
            // dialog.
            umengEvent(fragment.context, "czan1")
        }

    }
}
