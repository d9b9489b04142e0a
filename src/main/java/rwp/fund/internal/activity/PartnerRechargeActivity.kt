/*
 * Screen opened through ARouter at /fund/recharge_partner that hosts a PartnerRechargeFragment in
 * fl_content. It sets up the toolbar back action and a record button; that button opens the
 * recharge history route and logs an analytics event.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.utils.umengEvent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_recharge_partner.*
import rwp.fund.R
import rwp.fund.internal.fragment.PartnerRechargeFragment

@Route(path = "/fund/recharge_partner")
class PartnerRechargeActivity : BaseActivity() {

    /**
     * Found in the container when restored, else created lazily on first access in onCreate, so
     * the instance in the container is the only one this activity uses.
     */
    private val rechargeFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.fl_content) as? PartnerRechargeFragment ?: PartnerRechargeFragment()
    }


    private var lastCheckedId = R.id.btn_recharge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_partner)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_content, rechargeFragment).show(rechargeFragment).commit()
        }
        initView()
        // index defaults to 0 when absent, so only a caller passing 1 gets btn_wallet_recharge
        // checked. This runs after the fragment is added and the views are set up.
        if (intent.getIntExtra("index", 0) == 1) {
            sg.check(R.id.btn_wallet_recharge)
        }
    }


    private fun initView() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()

        }
        ib_record.setOnClickListener {

            ARouter.getInstance().build("/fund/recharge_history").navigation()
            umengEvent(context, "czjl")
        }

    }

}
