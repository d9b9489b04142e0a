/*
 * Shows one BrokerFragment in the fl_content container, and the toolbar's navigation icon acts as
 * back.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * @Description: 经纪人主页
 */

@Route(path = "/broker/main")
class BrokerActivity : BaseActivity() {

    private val brokerFragment by lazy { BrokerFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker)

        initView()
        // Because replace runs on every onCreate, a recreated activity puts its own new fragment
        // into fl_content.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_content, brokerFragment)
                .show(brokerFragment)
                .commit()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }
}
