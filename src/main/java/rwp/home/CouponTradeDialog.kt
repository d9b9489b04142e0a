/*
 * Presents a coupon notification and lets the user start a long or short trade with the coupon.
 * onCreate fills the texts from the GetCouponNotify and wires the two colored buttons to buy, with
 * direction 2 for long and 1 for short. buy checks that MoneyCenter has a balance and fetches one
 * through leftMoney when it does not. It then dismisses and opens /trade/buy with index 1, the
 * direction and the coupon amount.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialog
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.GetCouponNotify
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import rwp.fund.export.MoneyCenter

class CouponTradeDialog(context: Context, private val notify: GetCouponNotify,
                        private val textTip: String = "请尽快交易，领取收益"
) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_coupon_trade

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dismiss() }
        // The description formats the amount with toYuan(-1) and up to six decimals. tv_amount2
        // below uses toYuan(2) with at most two decimals, so the same amount can read differently
        // in the two places.
        findViewById<TextView>(R.id.tv_coupon_desc).text = String.format("送您%d张%sBTC券", notify.count, notify.couponamount.toYuan(-1).toFormatString("#.######"))
        findViewById<SuperButton>(R.id.sb_buy_long).setShapeSolidColor(ColorService.getProfitColor()).setUseShape()
        findViewById<SuperButton>(R.id.sb_buy_short).setShapeSolidColor(ColorService.getLossColor()).setUseShape()
        findViewById<TextView>(R.id.tv_amount2).text = String.format("%sBTC", notify.couponamount.toYuan(2).toFormatString("#.##"))
        findViewById<TextView>(R.id.sb_time).text = textTip
        findViewById<SuperButton>(R.id.sb_jk).text = "请尽快交易，领取收益"

        findViewById<SuperButton>(R.id.sb_buy_long).setOnClickListener { buy(2) }
        findViewById<SuperButton>(R.id.sb_buy_short).setOnClickListener { buy(1) }
    }

    @SuppressLint("CheckResult")
    private fun buy(buyDir: Int) {
        // Without an available balance, the trade screen opens only after the balance request
        // succeeds. onError is empty, so a failed request leaves the dialog open and does nothing
        // else. The subscription is tied to this dialog's ON_DESTROY event through bindUntilEvent.
        if (!MoneyCenter.isBalanceAvailable())
            RetrofitManager.model.getLeftMoney()
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(onError = {}, onNext = {
                        dismiss()
                        MoneyCenter.init(it.retData.balance, it.retData.freeze)
                        ARouter.getInstance()
                                .build("/trade/buy")
                                .withInt("index", 1)
                                .withInt("EXTRA_BUY_DIR", buyDir)
                                .withDouble("coupontype", notify.couponamount.toDouble())
                                .navigation()
                    })
        else {
            dismiss()
            ARouter.getInstance()
                    .build("/trade/buy")
                    .withInt("index", 1)
                    .withInt("EXTRA_BUY_DIR", buyDir)
                    .withDouble("coupontype", notify.couponamount.toDouble())
                    .navigation()
        }
    }
}
