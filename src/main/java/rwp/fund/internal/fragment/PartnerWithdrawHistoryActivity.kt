/*
 * Shows one activity with two withdraw history lists and a segmented control that switches between
 * them. Both lists are added to one container at creation, and a tab change only hides one and
 * shows the other. lastCheckedId records the visible tab, and onActivityResult uses it to pick
 * which list receives results.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseActivity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route

import info.hoang8f.android.segmented.SegmentedGroup

import rwp.fund.R
import rwp.user.export.Service

@Route(path = "/fund/withdraw_history")
class PartnerWithdrawHistoryActivity : BaseActivity() {

    private val withdrawHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("withdraw") as? WithdrawHistoryFragment ?: WithdrawHistoryFragment()
    }
    private val walletWithdrawHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("wallet_withdraw") as? WalletWithdrawHistoryFragment ?: WalletWithdrawHistoryFragment()
    }
    private var lastCheckedId = R.id.btn_withdraw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_history)

        // One bundle is shared by both fragments, so each gets the same "type" extra, defaulting
        // to 0 when absent.
        if (savedInstanceState == null) {
            val bundle = Bundle()
            bundle.putInt("type", intent.getIntExtra("type", 0))
            withdrawHistoryFragment.arguments = bundle
            walletWithdrawHistoryFragment.arguments = bundle


            // Both fragments stay attached with the wallet list hidden, so switching tabs keeps each
            // list's state instead of recreating it.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_content, withdrawHistoryFragment, "withdraw")
                    .add(R.id.fl_content, walletWithdrawHistoryFragment, "wallet_withdraw")
                    .hide(walletWithdrawHistoryFragment)
                    .show(withdrawHistoryFragment)
                    .commit()
        }

        initView()

        // This must follow initView: checking the wallet button fires the listener set there,
        // which swaps the visible fragment and updates lastCheckedId.
        if (intent.getIntExtra("index", 0) == 1) {
            findViewById<SegmentedGroup>(R.id.sg).check(R.id.btn_wallet_withdraw)
        }
    }

    private fun initView() {
        if (intent.getIntExtra("type", 0) == 0) {
            findViewById<TextView>(R.id.toolbar_title).setText(R.string.withdraw_history)
        } else {
            findViewById<TextView>(R.id.toolbar_title).setText(R.string.withdraw_history_fy)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<SegmentedGroup>(R.id.sg).setOnCheckedChangeListener { _, checkedId ->
            if (lastCheckedId == checkedId) return@setOnCheckedChangeListener
            when (checkedId) {
                R.id.btn_withdraw -> {
                    supportFragmentManager.beginTransaction().hide(walletWithdrawHistoryFragment)
                            .show(withdrawHistoryFragment)
                            .commitAllowingStateLoss()
                }
                R.id.btn_wallet_withdraw -> {
                    supportFragmentManager.beginTransaction().hide(withdrawHistoryFragment)
                            .show(walletWithdrawHistoryFragment)
                            .commitAllowingStateLoss()
                }
            }
            // Only updated after a swap, so it always names the tab whose fragment is showing.
            lastCheckedId = checkedId
        }
        findViewById<TextView>(R.id.ib_record).setOnClickListener { Service.showService(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to the visible fragment.
        if (lastCheckedId == R.id.btn_withdraw) {
            withdrawHistoryFragment.onActivityResult(requestCode, resultCode, data)
        } else {
            walletWithdrawHistoryFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
