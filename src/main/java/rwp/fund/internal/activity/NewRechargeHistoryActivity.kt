/*
 * Shows purchase or deposit history in two tabs. Each tab is a NewRechargeHistoryFragment stacked
 * in fl_content, and tabs are swapped by hiding one and showing the other. The "type" extra picks
 * the title and is passed only to the first fragment, and an "index" extra of 1 opens on the
 * wallet tab. lastCheckedId tracks the visible tab and is shared by the tab listener and
 * onActivityResult.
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
import rwp.fund.internal.fragment.NewRechargeHistoryFragment
import rwp.user.export.Service

@Route(path = "/fund/new_recharge_history")
class NewRechargeHistoryActivity : BaseActivity() {
    /**
     * 0 selects the purchase-record title, and any other value selects the deposit-record title.
     */
    private var type = 0
    private val rechargeHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("recharge") as? NewRechargeHistoryFragment ?: NewRechargeHistoryFragment()
    }
    private val walletRechargeHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("wallet_recharge") as? NewRechargeHistoryFragment ?: NewRechargeHistoryFragment()
    }
    /**
     * Starts at btn_recharge to match the fragment shown by the first transaction in onCreate.
     */
    private var lastCheckedId = R.id.btn_recharge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_history)
        type = intent.getIntExtra("type", 0)
        val bundle = Bundle().apply { putInt("type", type) }
        rechargeHistoryFragment.arguments = bundle
        // Both fragments are added at once and kept alive, so switching tabs keeps each list as it
        // was instead of recreating it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_content, rechargeHistoryFragment, "recharge")
                    .add(R.id.fl_content, walletRechargeHistoryFragment, "wallet_recharge")
                    .hide(walletRechargeHistoryFragment)
                    .show(rechargeHistoryFragment)
                    .commit()
        }
        // initView installs the tab listener before the check below, so checking the wallet button
        // runs that listener and swaps the fragments.
        initView()
        if (intent.getIntExtra("index", 0) == 1) {
            findViewById<SegmentedGroup>(R.id.sg).check(R.id.btn_wallet_recharge)
        }
    }

    private fun initView() {
        if (type == 0) {
            findViewById<TextView>(R.id.tv_title).text = "购买记录"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "充币记录"
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<SegmentedGroup>(R.id.sg).setOnCheckedChangeListener { _, checkedId ->
            if (lastCheckedId == checkedId) return@setOnCheckedChangeListener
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
            val sg = findViewById<SegmentedGroup>(R.id.sg)
            // Only the purchase tab reacts to the tap; on the wallet tab it does nothing.
            when (sg.checkedRadioButtonId) {
                R.id.btn_recharge -> Service.showService(this@NewRechargeHistoryActivity)
                else -> {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the fragment of the tab recorded in lastCheckedId, not to both fragments.
        if (lastCheckedId == R.id.btn_recharge) {
            rechargeHistoryFragment.onActivityResult(requestCode, resultCode, data)
        } else {
            walletRechargeHistoryFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
