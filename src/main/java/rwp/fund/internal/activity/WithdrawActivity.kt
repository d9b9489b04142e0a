/*
 * Hosts two withdrawal screens as fragments in one container and switches between them with a
 * radio-group segment control. The in/out money config is fetched first, and only when it arrives
 * are both fragments added, with the wallet one hidden, and the segment row shown or hidden
 * according to open_outcurrency. lastCheckedId records which segment is visible. It decides which
 * history route the record button opens and which fragment receives activity results, so it must
 * stay in step with every switch.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import rwp.fund.R
import rwp.fund.internal.fragment.WalletWithdrawFragment
import rwp.fund.internal.fragment.WithdrawFragment

/**
 * 提现
 */
@Route(path = "/fund/withdraw")
class WithdrawActivity : BaseActivity() {


    /**
     * Created lazily so the same two instances are added once and then hidden or shown, never
     * replaced; they live as long as the activity.
     */
    private val withdrawFragment: WithdrawFragment by lazy { WithdrawFragment() }
    private val walletWithdrawFragment: WalletWithdrawFragment by lazy { WalletWithdrawFragment() }
    /**
     * Starts at the plain withdraw segment, matching the fragment shown first; the change listener
     * compares against it to ignore a re-check of the current segment.
     */
    private var lastCheckedId = R.id.btn_withdraw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        initView()
    }

    private fun initView() {

        // The fragments are added only on success, so a failed config request leaves the container
        // empty; binding to ON_DESTROY drops a late result once the activity is destroyed.
        RetrofitManager.model.inOutConfig()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            Log.e("inOutConfig", it.message ?: it.toString())
                            showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                        }
                ) { response ->

                    AppConfigHelper.inOutMoneyConfig = response.retData
                    // Both fragments share fl_content, and the wallet one starts hidden so plain
                    // withdraw is the default view.
                    val transaction = supportFragmentManager.beginTransaction()
                    supportFragmentManager.fragments
                            .filter { it.id == R.id.fl_content && it !== withdrawFragment && it !== walletWithdrawFragment }
                            .forEach { transaction.remove(it) }
                    transaction
                            .add(R.id.fl_content, withdrawFragment)
                            .add(R.id.fl_content, walletWithdrawFragment)
                            .hide(walletWithdrawFragment)
                            .show(withdrawFragment).commitAllowingStateLoss()


                    // An index extra of 1 checks the wallet button, and the change listener
                    // registered below then performs the actual fragment switch and title change.
                    if (intent.getIntExtra("index", 0) == 1 && response.retData.outmoney.open_outcurrency != 0) {
                        findViewById<RadioGroup>(R.id.sg).check(R.id.btn_wallet_withdraw)
                    }
                    // An open_outcurrency of 0 hides the segment row with INVISIBLE, so it keeps
                    // its layout space and the user stays on plain withdraw.
                    if (response.retData.outmoney.open_outcurrency == 0) {
                        findViewById<LinearLayout>(R.id.ll_sg).visibility = View.INVISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_sg).visibility = View.VISIBLE
                    }
                }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<RadioGroup>(R.id.sg).setOnCheckedChangeListener { _, checkedId ->
            if (lastCheckedId == checkedId) {
                return@setOnCheckedChangeListener
            }
            // On every real switch, both fragments get the same arguments, holding the launching
            // intent's type extra (default 0).
            val bundle = Bundle()
            bundle.putInt("type", intent.getIntExtra("type", 0))
            walletWithdrawFragment.arguments = bundle
            withdrawFragment.arguments = bundle
            // Besides swapping fragments, each branch retitles the record button and moves the
            // underline to the selected segment.
            if (checkedId == R.id.btn_withdraw) {
                findViewById<TextView>(R.id.ib_record).text = "提现记录"
                findViewById<View>(R.id.wallet_line).visibility = View.INVISIBLE
                findViewById<View>(R.id.otc_line).visibility = View.VISIBLE
                supportFragmentManager.beginTransaction()
                        .hide(walletWithdrawFragment)
                        .show(withdrawFragment)
                        .commitAllowingStateLoss()
            } else if (checkedId == R.id.btn_wallet_withdraw) {
                findViewById<TextView>(R.id.ib_record).text = "提币记录"
                findViewById<View>(R.id.wallet_line).visibility = View.VISIBLE
                findViewById<View>(R.id.otc_line).visibility = View.INVISIBLE
                supportFragmentManager
                        .beginTransaction()
                        .hide(withdrawFragment)
                        .show(walletWithdrawFragment)
                        .commitAllowingStateLoss()

            }
            // Set only after a real change, so the record button and onActivityResult follow the
            // fragment now visible.
            lastCheckedId = checkedId
        }
        // Plain withdraw opens the partner history with type 0, while the wallet segment opens the
        // general history with type 3; the button's current text becomes the title.
        findViewById<TextView>(R.id.ib_record).setOnClickListener {
            if (lastCheckedId == R.id.btn_withdraw) {
                ARouter.getInstance()
                        .build("/fund/withdraw_history_partner")
                        .withInt("type", 0)
                        .withString("title", findViewById<TextView>(R.id.ib_record).text.toString())
                        .navigation()
            } else {
                ARouter.getInstance()
                        .build("/fund/withdraw_history")
                        .withInt("type", 3)
                        .withString("title", findViewById<TextView>(R.id.ib_record).text.toString())
                        .navigation()

            }

        }

    }

    /**
     * Results go only to the fragment matching lastCheckedId, so a result arriving after a switch
     * reaches the newly visible fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (lastCheckedId == R.id.btn_withdraw) {
            withdrawFragment.onActivityResult(requestCode, resultCode, data)
        } else {
            walletWithdrawFragment.onActivityResult(requestCode, resultCode, data)
        }
    }


}
