/*
 * Host of the open-position screen. The callers' extras become the fragment's arguments: "index"
 * 1 opens the coupon buy page (CouponBuyFragment, which also reads "coupontype"), anything else
 * the USDT buy page (USDTBuyFragment); both read EXTRA_BUY_DIR, 2 for long and 1 for short, which
 * also picks the title. The fragments finish this activity themselves after a successful order.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import rwp.trade.R
import rwp.trade.export.BUY_DIR_LONG
import rwp.trade.export.EXTRA_BUY_DIR
import rwp.trade.internal.fragment.CouponBuyFragment
import rwp.trade.internal.fragment.USDTBuyFragment

@Route(path = "/trade/buy")
class BuyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_buy)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(if (intent.getIntExtra(EXTRA_BUY_DIR, 0) == BUY_DIR_LONG) R.string.buy_long else R.string.buy_short)
        toolbar.setNavigationOnClickListener { finish() }

        // A re-created activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            val fragment = if (intent.getIntExtra("index", 0) == 1) CouponBuyFragment() else USDTBuyFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
        }
    }
}
