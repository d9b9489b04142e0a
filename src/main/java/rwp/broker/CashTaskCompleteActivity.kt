/*
 * Shows only a non-cancelable dialog telling the user a cash-task reward is waiting, with no
 * layout of its own.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.AlertDialog

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/broker/cash_task_complete")
class CashTaskCompleteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both buttons close this activity, since it shows nothing but the dialog.
        AlertDialog.Builder(context)
            .setMessage("您有1个现金任务奖励待领取")
            .setCancelable(false)
            .setPositiveButton(getString(R.string.i_known), { d, _ ->
                d.dismiss()
                finish()
            })
            .setNegativeButton("立即领取", { d, _ ->
                d.dismiss()
                // The claim button opens the cash task list before finishing.
                ARouter.getInstance().build("/broker/cash_task").navigation()
                finish()
            })
            .show()
    }

    // The dialog has to be answered through one of its buttons
    override fun onBackPressed() {
    }

}
