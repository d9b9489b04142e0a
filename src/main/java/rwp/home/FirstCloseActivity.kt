/*
 * Opened by link (/rwp/first_close, mapped to /home/first_close) when the user's first order has
 * been closed, with the close time "closetime" (epoch seconds) and the profit "pl" (in cents) as
 * int extras. A profit shows CouponProfitDialog (profit and close time, on to recharge); zero or a
 * loss shows CouponLossDialog (share to get a coupon). The screen has no view of its own and
 * finishes when the dialog is dismissed.
 */
package rwp.home

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/home/first_close")
class FirstCloseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A re-created activity finds its dialog restored by the FragmentManager.
        if (savedInstanceState != null) {
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is CouponProfitDialog -> it.dismissBlock = { finish() }
                    is CouponLossDialog -> it.dismissBlock = { finish() }
                }
            }
            return
        }

        val closetime = intent.getIntExtra("closetime", 0)
        val pl = intent.getIntExtra("pl", 0)
        if (pl > 0) {
            val dialog = CouponProfitDialog()
            dialog.arguments = Bundle().apply {
                putInt("pl_e2", pl)
                putInt("closetime", closetime)
            }
            dialog.dismissBlock = { finish() }
            dialog.show(supportFragmentManager)
        } else {
            val dialog = CouponLossDialog(order = null)
            dialog.dismissBlock = { finish() }
            dialog.show(supportFragmentManager)
        }
    }
}
