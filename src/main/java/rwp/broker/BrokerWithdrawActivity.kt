/*
 * Withdrawal screen built on SingleFragmentActivity, whose fragment comes from the
 * "/fund/fragment_broker_withdraw" route instead of being constructed here. The toolbar icon goes
 * back, and the record button opens the withdrawal history route.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.SingleFragmentActivity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/broker/withdraw")
class BrokerWithdrawActivity : SingleFragmentActivity<BaseFragment>() {

    override fun getLayoutId(): Int = R.layout.activity_broker_withdraw

    /**
     * The cast expects the route to return a BaseFragment, and it throws if navigation returns
     * null or a different type.
     */
    override fun createFragment(savedInstanceState: Bundle?): BaseFragment = ARouter
            .getInstance()
            .build("/fund/fragment_broker_withdraw")
            .navigation() as BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener {
                    onBackPressed()
                }
        findViewById<TextView>(R.id.ib_record).setOnClickListener {
            ARouter.getInstance().build("/broker/agent_withdraw_history").navigation()
        }
    }

    /**
     * Results that reach this activity are passed on to the hosted fragment so that it receives
     * them as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment.onActivityResult(requestCode, resultCode, data)
    }
}
