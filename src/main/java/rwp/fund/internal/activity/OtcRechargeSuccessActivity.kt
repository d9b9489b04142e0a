/*
 * Shows that an OTC deposit succeeded, with the credited amount from the "inusdt" extra. The push
 * handler in FundServiceImpl opens it; its button closes the page.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import rwp.fund.R

@Route(path = "/fund/otc_recharge_success")
class OtcRechargeSuccessActivity : BaseActivity() {

    @Autowired(desc = "充值的USDT数量")
    @JvmField
    var inusdt: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_recharge_success)
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_amount).text = "成功充值 $inusdt USDT"
        findViewById<Button>(R.id.btn_submit).setOnClickListener { finish() }
    }
}
