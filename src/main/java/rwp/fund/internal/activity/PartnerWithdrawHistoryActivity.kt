/*
 * History screen routed at /fund/withdraw_history_partner that hosts a
 * PartnerWithdrawHistoryFragment. The type extra, defaulting to 0, is copied into the fragment's
 * arguments before the fragment is added, and it also picks the toolbar title; a title extra
 * overrides that choice. The top-right button calls Service.showService, and activity results are
 * forwarded to the fragment.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_withdraw_history_partner.*
import rwp.fund.R
import rwp.fund.internal.fragment.PartnerWithdrawHistoryFragment
import rwp.user.export.Service

@Route(path = "/fund/withdraw_history_partner")
class PartnerWithdrawHistoryActivity : BaseActivity() {
    private val withdrawHistoryFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.fl_content) as? PartnerWithdrawHistoryFragment ?: PartnerWithdrawHistoryFragment()
    }
    private var lastCheckedId = R.id.btn_withdraw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_history_partner)
        // Arguments are attached before the add transaction, so the fragment has them when it
        // starts. For example, type 1 from the caller arrives as type 1 in the fragment.
        if (savedInstanceState == null) {
            var bundle = Bundle();
            bundle.putInt("type", intent.getIntExtra("type", 0))
            withdrawHistoryFragment.arguments = bundle
            supportFragmentManager.beginTransaction().add(R.id.fl_content, withdrawHistoryFragment).show(withdrawHistoryFragment).commit()
        }
        initView()
        if (intent.getIntExtra("index", 0) == 1) {
            sg.check(R.id.btn_wallet_withdraw)
        }
    }

    private fun initView() {
        // Type 0, which includes a missing extra, shows withdraw_history; any other value, such as
        // 1, shows withdraw_history_fy.
        if (intent.getIntExtra("type", 0) == 0) {
            toolbar_title.text = getString(R.string.withdraw_history)
        } else {
            toolbar_title.text = getString(R.string.withdraw_history_fy)
        }

        // Checked after the type-based choice, so a title extra always wins, even for type 0.
        if (intent.hasExtra("title")) {
            toolbar_title.text = intent.getStringExtra("title")
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()

        }
        ib_record.setOnClickListener {
            Service.showService(this)
        }
    }


    /**
     * The history fragment receives the result only while lastCheckedId holds btn_withdraw, its
     * initial value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (lastCheckedId == R.id.btn_withdraw) {
            withdrawHistoryFragment.onActivityResult(requestCode, resultCode, data)

        }
    }
}
