/*
 * Hosts two recharge-history lists in one container and switches between them with a segmented
 * toggle. Both fragments are added once in onCreate with only the first one visible, so later
 * switches only hide and show and each list keeps its state. lastCheckedId records the selected
 * tab and is shared by the toggle listener and onActivityResult, which forwards results to that
 * tab's fragment. An "index" extra of 1 opens the screen on the wallet tab.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import info.hoang8f.android.segmented.SegmentedGroup
import rwp.fund.R
import rwp.fund.internal.fragment.RechargeHistoryFragment
import rwp.fund.internal.fragment.WalletRechargeHistoryFragment
import rwp.user.export.Service

@Route(path = "/fund/recharge_history")
class RechargeHistoryActivity : BaseActivity() {

    private val rechargeHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("recharge") as? RechargeHistoryFragment ?: RechargeHistoryFragment()
    }
    private val walletRechargeHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("wallet_recharge") as? WalletRechargeHistoryFragment ?: WalletRechargeHistoryFragment()
    }

    /**
     * Starts at btn_recharge to match the fragment the first transaction shows, so the listener's
     * duplicate check is right from the start.
     */
    private var lastCheckedId = R.id.btn_recharge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recharge_history)

        // Both fragments are added here and never again, so the toggle's hide/show transactions
        // always find them attached.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_content, rechargeHistoryFragment, "recharge")
                    .add(R.id.fl_content, walletRechargeHistoryFragment, "wallet_recharge")
                    .hide(walletRechargeHistoryFragment)
                    .show(rechargeHistoryFragment)
                    .commit()
        }

        initView()

        // Checking the button after initView fires the listener that is already attached, which
        // does the switch and updates lastCheckedId; a missing extra or any value other than 1
        // keeps the default tab.
        if (intent.getIntExtra("index", 0) == 1) {
            findViewById<SegmentedGroup>(R.id.sg).check(R.id.btn_wallet_recharge)
        }
    }

    private fun initView() {

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<SegmentedGroup>(R.id.sg).setOnCheckedChangeListener { _, checkedId ->

            if (lastCheckedId == checkedId) {
                // Re-selecting the current tab would otherwise commit a needless hide/show
                // transaction.
                return@setOnCheckedChangeListener
            }

            if (checkedId == R.id.btn_recharge) {

                supportFragmentManager.beginTransaction()
                        .hide(walletRechargeHistoryFragment)
                        .show(rechargeHistoryFragment)
                        .commitAllowingStateLoss()

            } else if (checkedId == R.id.btn_wallet_recharge) {

                supportFragmentManager.beginTransaction()
                        .hide(rechargeHistoryFragment)
                        .show(walletRechargeHistoryFragment)
                        .commitAllowingStateLoss()
            }
            lastCheckedId = checkedId
        }

        findViewById<TextView>(R.id.ib_record).setOnClickListener {
            // Reads the live checked id, so the service screen opens only while the first tab is
            // selected and the click does nothing on the wallet tab.
            if (findViewById<SegmentedGroup>(R.id.sg).checkedRadioButtonId == R.id.btn_recharge) {
                Service.showService(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For example, after switching to the wallet tab lastCheckedId is btn_wallet_recharge, so
        // the result goes to walletRechargeHistoryFragment.
        if (lastCheckedId == R.id.btn_recharge) {
            rechargeHistoryFragment.onActivityResult(requestCode, resultCode, data)
        } else {
            walletRechargeHistoryFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
