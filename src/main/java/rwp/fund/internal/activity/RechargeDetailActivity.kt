/*
 * Shows one deposit order that is passed in the intent as a serialized RechargeResponse under
 * "order". The `as?` cast yields null for a missing or differently typed extra, and every field is
 * then read through safe calls.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.socket.util.toMillisecond
import android.annotation.SuppressLint
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_recharge_detail.*
import rwp.fund.R
import java.text.SimpleDateFormat

@Route(path = "/fund/recharge_detail")
class RechargeDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_detail)
        initView()
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val order = intent.getSerializableExtra("order") as? RechargeResponse

        // The state is converted with toInt. States 3 and -99 use string resources, and any other
        // value, or a null order, falls to the underway text.
        tv_status.text = when (order?.retData?.state?.toInt()) {
            1 -> "已创建,等待付款"
            2 -> "已付款,等待确认"
            3 -> getString(R.string.already_transfer)
            -99 -> getString(R.string.buyer_cancel)
            else -> getString(R.string.underway)
        }
        tv_money.text = "+" + order?.retData?.orderusdt + "USDT"
        // create_time is converted by toMillisecond before formatting, giving minute precision on
        // a 24-hour clock.
        tv_time.text = order?.retData?.create_time?.toMillisecond()?.let { DATE_FORMAT.format(it) }
        tv_address.text = order?.retData?.outaddr
        tv_txid.text = order?.retData?.remark
    }

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, and this shared instance is used here only from
         * initView.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")

        const val REQUEST_CODE_WAIT_PAY = 0x01
    }

}
