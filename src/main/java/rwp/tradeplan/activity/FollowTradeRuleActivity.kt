/*
 * Shows the follow-trade rule page reached through its router path; the toolbar's navigation icon
 * acts as back, and sb_action is hidden on this screen.
 */
package rwp.tradeplan.activity

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_follow_trade_rule.*
import rwp.tradeplan.R

@Route(path = "/tradeplan/follow_rule")
class FollowTradeRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_trade_rule)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        sb_action.visibility = View.GONE
    }
}
