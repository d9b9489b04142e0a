/*
 * Shows a static Alipay transfer description screen, reached via the ARouter path below; its only
 * behaviour is a toolbar navigation button that goes back like the system back key.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import rwp.fund.R

@Route(path = "/fund/alipay_transfer_desc")
class AlipayTransferDescActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alipay_transfer_desc)
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
