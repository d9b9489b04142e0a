/*
 * Withdraw screen routed at /fund/withdraw_partner. onCreate inflates the layout, adds a
 * PartnerWithdrawFragment to fl_content, then sets the title from the title extra and wires the
 * toolbar and record button. The caller's type extra is passed on to the withdraw history route,
 * and activity results are forwarded to the fragment.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_withdraw_partner.*
import rwp.fund.R
import rwp.fund.internal.fragment.PartnerWithdrawFragment

@Route(path = "/fund/withdraw_partner")
class PartnerWithdrawActivity : BaseActivity() {

    private val withdrawFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.fl_content) as? PartnerWithdrawFragment ?: PartnerWithdrawFragment()
    }

    /**
     * Starts as btn_withdraw and is compared in onActivityResult to decide whether the withdraw
     * fragment receives results.
     */
    private var lastCheckedId = R.id.btn_withdraw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_partner)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_content, withdrawFragment).show(withdrawFragment).commit()
        }
        initView()
        if (intent.getIntExtra("index", 0) == 1) {
            sg.check(R.id.btn_wallet_withdraw)
        }
    }

    private fun initView() {
        // A missing title extra gives null here, which leaves the title text empty.
        tv_title.text = intent.getStringExtra("title")
        toolbar.setNavigationOnClickListener {
            onBackPressed()

        }
        ib_record.setOnClickListener {
            // type defaults to 0 and is passed on as an int; the history screen uses it to choose
            // its title and its fragment arguments.
            ARouter.getInstance().build("/fund/withdraw_history_partner").withInt("type", intent.getIntExtra("type", 0))
                    .navigation()
        }
    }

    /**
     * Results delivered to this activity reach the withdraw fragment only through this call, and
     * only while lastCheckedId equals btn_withdraw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (lastCheckedId == R.id.btn_withdraw) {
            withdrawFragment.onActivityResult(requestCode, resultCode, data)

        }
    }
}
