/*
 * Shows a list of common-question rows, each opening a web page inside the app. onCreate inflates
 * the layout and then wires the rows in initView. Each row passes a title and a fixed path to
 * jumpWebViewActivity. That method joins the path to the configured static base address and routes
 * to the web screen with both values.
 */
package rwp.profile.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.utils.ConfigCenter
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperTextView
import rwp.profile.R

/**
 * 常见问题Activity
 */
@Route(path = "/profile/common_question")
class CommonQuestionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView runs, because the findViewById lookups there only
        // search the inflated layout.
        this.setContentView(R.layout.activity_common_question)
        initView()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // The toolbar's navigation icon behaves like the system back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<SuperTextView>(R.id.stv_coupon).setOnClickListener { jumpWebViewActivity(getString(R.string.about_btc_coupon), "/static/rwp/app/about-btc.html") }
        findViewById<SuperTextView>(R.id.stv_trade).setOnClickListener { jumpWebViewActivity(getString(R.string.about_trade), "/static/rwp/app/trade-info.html") }
        findViewById<SuperTextView>(R.id.stv_fund_flow).setOnClickListener { jumpWebViewActivity(getString(R.string.wallet_recharge_withdraw), "/static/rwp/app/inandout.html") }
        findViewById<SuperTextView>(R.id.stv_account).setOnClickListener { jumpWebViewActivity(getString(R.string.account_register), "/static/rwp/app/register.html") }
        findViewById<SuperTextView>(R.id.stv_fund).setOnClickListener { jumpWebViewActivity("法币充值提现", "/static/rwp/app/recharge-withdraw.html") }
        findViewById<SuperTextView>(R.id.stv_coupon_activity).setOnClickListener { jumpWebViewActivity("“领券稳赢”活动", "/static/rwp/app/lingquan-activity.html") }
        findViewById<SuperTextView>(R.id.stv_first_coupon).setOnClickListener { jumpWebViewActivity("“首次交易送0.1BTC”活动", "/static/rwp/app/btc-activity.html") }
    }

    /**
     * 跳转网页Activity
     * @param title String 页面标题
     * @param path String 拼接在静态资源地址后的路径
     */
    private fun jumpWebViewActivity(title: String, path: String) {
        // The path is appended to the "static" config value with no separator added, so each path
        // supplies its own leading slash: base B plus "/static/rwp/app/register.html" gives
        // B/static/rwp/app/register.html.
        ARouter.getInstance().build("/rwp/web").withString("title", title).withString("url", ConfigCenter.getString("static") + path).navigation()
    }
}
