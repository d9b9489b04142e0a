/*
 * Shows a withdrawal history screen that puts two WithdrawHistoryFragment instances in one
 * container, with the second added hidden. The launching intent's "type" extra is passed to both
 * fragments and also picks the toolbar title. An "index" extra of 1 checks the wallet button in
 * the segmented group. Activity results go to whichever fragment lastCheckedId names.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import info.hoang8f.android.segmented.SegmentedGroup
import rwp.fund.R
import rwp.fund.internal.fragment.WalletWithdrawHistoryFragment
import rwp.fund.internal.fragment.WithdrawHistoryFragment
import rwp.user.export.Service

@Route(path = "/fund/withdraw_history")
class WithdrawHistoryActivity : BaseActivity() {
    /**
     * The account's withdraw history and, on the wallet tab, the wallet's; the one shown receives
     * forwarded results.
     */
    private val withdrawHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("withdraw") as? WithdrawHistoryFragment ?: WithdrawHistoryFragment()
    }
    private val walletWithdrawHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("wallet_withdraw") as? WalletWithdrawHistoryFragment ?: WalletWithdrawHistoryFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_withdraw_history)

        // Both fragments share this one Bundle instance, so they get the same "type", which is 0
        // when the extra is absent.
        if (savedInstanceState == null) {
            val bundle = Bundle()
            bundle.putInt("type", intent.getIntExtra("type", 0))
            withdrawHistoryFragment.arguments = bundle
            walletWithdrawHistoryFragment.arguments = bundle

            // Both fragments are added to fl_content in one transaction with the wallet one hidden, so
            // the plain history list is visible first.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_content, withdrawHistoryFragment, "withdraw")
                    .add(R.id.fl_content, walletWithdrawHistoryFragment, "wallet_withdraw")
                    .hide(walletWithdrawHistoryFragment)
                    .show(withdrawHistoryFragment)
                    .commit()
        }

        initView()

        // Only index 1 changes the selection. Any other value, including the default 0, leaves the
        // group as the layout defines it.
        val index = intent.getIntExtra("index", 0)
        if (index == 1) {
            val sg = findViewById<SegmentedGroup>(R.id.sg)
            sg.check(R.id.btn_wallet_withdraw)
        }
    }

    private fun initView() {
        val type = intent.getIntExtra("type", 0)
        // Type 0 uses a fixed literal title. Every other type uses the withdraw_history string
        // resource.
        if (type == 0) {
            val toolbartitle = findViewById<TextView>(R.id.toolbar_title)
            toolbartitle.text = "提现记录"
        } else {
            val toolbartitle = findViewById<TextView>(R.id.toolbar_title)
            toolbartitle.text = getString(R.string.withdraw_history)
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val record = findViewById<TextView>(R.id.ib_record)
        // Tapping ib_record calls Service.showService with this activity.
        record.setOnClickListener { Service.showService(this) }
        val segmentedGroup = findViewById<SegmentedGroup>(R.id.sg)
        segmentedGroup.setOnCheckedChangeListener { _, checkedId ->
            lastCheckedId = checkedId
            val transaction = supportFragmentManager.beginTransaction()
            if (checkedId == R.id.btn_wallet_withdraw) {
                transaction.hide(withdrawHistoryFragment).show(walletWithdrawHistoryFragment)
            } else {
                transaction.hide(walletWithdrawHistoryFragment).show(withdrawHistoryFragment)
            }
            transaction.commit()
        }

    }

    /**
     * Starts at btn_withdraw, so results reach withdrawHistoryFragment unless this value is
     * reassigned.
     */
    private var lastCheckedId: Int = R.id.btn_withdraw

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (lastCheckedId == R.id.btn_withdraw) {
            withdrawHistoryFragment.onActivityResult(requestCode, resultCode, data)
        } else {
            walletWithdrawHistoryFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

}
