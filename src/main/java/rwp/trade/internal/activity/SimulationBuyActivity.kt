/*
 * Host of the simulated open-position screen (route /trade/simulationBuy), opened by the
 * simulated trade tab (SimulationTradeFragment) with EXTRA_BUY_DIR, 2 for long and 1 for short.
 * It shows the USDT buy page as BuyActivity does, with coupon_type "3" in its arguments, so the
 * orders go to the simulated account that the simulated tab lists (onAllOrders("3")).
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import rwp.trade.R
import rwp.trade.export.BUY_DIR_LONG
import rwp.trade.export.EXTRA_BUY_DIR
import rwp.trade.internal.fragment.USDTBuyFragment

@Route(path = "/trade/simulationBuy")
class SimulationBuyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_buy)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(if (intent.getIntExtra(EXTRA_BUY_DIR, 0) == BUY_DIR_LONG) R.string.buy_long else R.string.buy_short)
        toolbar.setNavigationOnClickListener { finish() }

        if (savedInstanceState == null) {
            val fragment = USDTBuyFragment()
            fragment.arguments = Bundle(intent.extras ?: Bundle()).apply { putString("coupon_type", "3") }
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
        }
    }
}
