/*
 * Shows one withdrawal order passed as a serializable RechargeResponse extra. It maps the order's
 * numeric state to a status label and fills the amount, time, address and remark fields. Every
 * read goes through safe calls on the optional order.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.socket.util.toMillisecond

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route

import rwp.fund.R

import java.text.SimpleDateFormat

@Route(path = "/fund/withdraw_detail")
class WithdrawDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whitdraw_detail)
        initView()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // The safe cast yields null for a missing extra or one of another type, and every later
        // field read then falls through its safe call.
        val order = intent.getSerializableExtra("order") as? RechargeResponse
        // The state is converted with toInt: 99 shows success, -99 failure, -1 to -3 the review
        // stages, and any other value or a null order shows the underway string resource.
        findViewById<TextView>(R.id.tv_status).text = when (order?.retData?.state?.toInt()) {
            -1 -> "审核通过"
            -2 -> "提交审核"
            -3 -> "审核不通过"
            99 -> "成功"
            -99 -> "失败"
            else -> getString(R.string.underway)
        }
        // An empty or null orderusdt shows 0 with the currency. Otherwise the amount gets a minus
        // sign, so orderusdt 12.5 with currency_id USDT shows -12.5USDT.
        if (TextUtils.isEmpty(order?.retData?.orderusdt)) {
            findViewById<TextView>(R.id.tv_money).text = "0" + order?.retData?.currency_id
        } else {
            findViewById<TextView>(R.id.tv_money).text = "-" + order?.retData?.orderusdt + order?.retData?.currency_id
        }
        // create_time is converted to milliseconds before it is formatted with the shared
        // year/month/day hour:minute pattern.
        findViewById<TextView>(R.id.tv_time).text = order?.retData?.create_time?.toMillisecond()?.let { DATE_FORMAT.format(it) }
        findViewById<TextView>(R.id.tv_address).text = order?.retData?.inaddr
        if (TextUtils.isEmpty(order?.retData?.remark)) {
            findViewById<TextView>(R.id.tv_txid).text = "0" + order?.retData?.currency_id
        } else {
            findViewById<TextView>(R.id.tv_txid).text = "-" + order?.retData?.remark + order?.retData?.currency_id
        }

    }

    companion object {
        const val REQUEST_CODE_WAIT_PAY = 0x0001

        /**
         * No locale or time zone is given, so formatting uses the device defaults.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")
    }
}
