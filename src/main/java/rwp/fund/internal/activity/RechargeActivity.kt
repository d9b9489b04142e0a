/*
 * Hosts two deposit screens in one container and switches between them with a segmented control.
 * On create it requests the in/out money config. Only after that succeeds does it store the config
 * in AppConfigHelper and add both fragments to fl_content, with the wallet fragment hidden. The
 * toggle handler and the record button share lastCheckedId, which the handler updates after each
 * switch, so the record button always opens the history that matches the visible tab.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_recharge.*
import rwp.fund.R
import rwp.fund.internal.fragment.RechargeFragment
import rwp.fund.internal.fragment.WalletRechargeFragment

@Route(path = "/fund/recharge")
class RechargeActivity : BaseActivity() {

    private val rechargeFragment by lazy { RechargeFragment() }

    private val walletRechargeFragment by lazy { WalletRechargeFragment() }

    /**
     * Starts at btn_recharge because rechargeFragment is the one shown after loading, which keeps
     * the toggle, the labels and the record route in step from the start.
     */
    private var lastCheckedId = R.id.btn_recharge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        initView()
    }

    private fun initView() {
        RetrofitManager.model.inOutConfig()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    Log.e("inOutConfig", it.message ?: it.toString())
                    showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                }) {

                    // Saved first, so the config is already set in AppConfigHelper by the time the
                    // fragments are added.
                    AppConfigHelper.inOutMoneyConfig = it.retData

                    // Both fragments are added once and from then on only hidden or shown, so each
                    // keeps its own state across tab switches; if the request fails, nothing is
                    // added and fl_content stays empty.
                    val transaction = supportFragmentManager.beginTransaction()
                    supportFragmentManager.fragments
                            .filter { it.id == R.id.fl_content && it !== rechargeFragment && it !== walletRechargeFragment }
                            .forEach { transaction.remove(it) }
                    transaction
                            .add(R.id.fl_content, rechargeFragment)
                            .add(R.id.fl_content, walletRechargeFragment)
                            .hide(walletRechargeFragment)
                            .show(rechargeFragment)
                            .commitAllowingStateLoss()

                    // The tab switcher is only shown when currency deposit is open
                    ll_sg.visibility = if (it.retData.inmoney.open_incurrency == 0) View.INVISIBLE else View.VISIBLE
                }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Re-checking the current tab returns early, so no duplicate transaction or analytics
        // event is fired.
        sg.setOnCheckedChangeListener { _, checkedId ->
            if (lastCheckedId == checkedId) return@setOnCheckedChangeListener

            when (checkedId) {
                R.id.btn_recharge -> {
                    ib_record.text = "购买记录"
                    wallet_line.visibility = View.INVISIBLE
                    otc_line.visibility = View.VISIBLE
                    // commitAllowingStateLoss lets a switch that happens after state has been
                    // saved go through without throwing, at the cost that this hide/show change
                    // may not survive a restore.
                    supportFragmentManager.beginTransaction()
                            .hide(walletRechargeFragment)
                            .show(rechargeFragment)
                            .commitAllowingStateLoss()
                    umengEvent(context, "czbq")
                }
                R.id.btn_wallet_recharge -> {
                    ib_record.text = "充币记录"
                    wallet_line.visibility = View.VISIBLE
                    otc_line.visibility = View.INVISIBLE
                    supportFragmentManager.beginTransaction()
                            .hide(rechargeFragment)
                            .show(walletRechargeFragment)
                            .commitAllowingStateLoss()
                    umengEvent(context, "cbbq")
                }
            }

            // Recorded after either branch, and even for an id that matches neither, in which case
            // ib_record would fall to the second history route.
            lastCheckedId = checkedId
        }

        ib_record.setOnClickListener {
            // The purchase history opens with type 0 and the coin history with type 3, while both
            // taps log the same event.
            if (lastCheckedId == R.id.btn_recharge) {
                ARouter.getInstance().build("/fund/recharge_history").withInt("type", 0).navigation()
            } else {
                ARouter.getInstance().build("/fund/new_recharge_history").withInt("type", 3).navigation()
            }
            umengEvent(context, "czjl")
        }
    }

}
