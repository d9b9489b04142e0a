/*
 * Shows a non-cancelable dialog reporting a trade's profit, read from the pl_e2 argument, with an
 * optional close time read from closetime. The confirm button dismisses and routes to recharge
 * when the user is logged in, or to login otherwise; the cancel button only dismisses. Both paths
 * go through the overridden dismiss, which then runs dismissBlock.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import java.text.SimpleDateFormat
import rwp.user.export.isLogin

class CouponProfitDialog : BaseDialogFragment() {
    /**
     * Both arguments fall back to 0 when absent, and a closetime of 0 keeps the time row from
     * being shown.
     */
    private val pl by lazy { arguments?.getInt("pl_e2") ?: 0 }
    private val closetime by lazy { arguments?.getInt("closetime") ?: 0 }
    var dismissBlock: () -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_coupon_profit
    override fun initView() {
        super.initView()
        requireView().findViewById<SuperButton>(R.id.btn_cancel).setOnClickListener { dismiss() }

        // The first line and its newline fill indices 0 to 4, so a span starting at index 5 colors
        // the whole second line to the end. Being inclusive at its end, the
        // span also covers any text appended later.
        val ssb = SpannableStringBuilder("恭喜您！\n本次交易盈利 ${pl.toYuan(2)}USDT").apply {
            setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_alert)),
                    5,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        requireView().findViewById<TextView>(R.id.tv_content).text = ssb
        requireView().findViewById<SuperButton>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            ARouter.getInstance()
                    .build(if (User.isLogin) "/fund/recharge" else "/user/login")
                    .navigation()
        }

        if (closetime > 0) {
            requireView().findViewById<TextView>(R.id.tv_closetime).text = DATE_FORMAT.format(closetime.toMillisecond())
            requireView().findViewById<LinearLayout>(R.id.ll_time).show()
        }

        // Back presses and outside taps cannot close the dialog, so dismissBlock runs only through
        // the two buttons or an explicit dismiss call.
        isCancelable = false
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the framework dismiss, so the callback fires on every dismiss path.
        dismissBlock.invoke()
    }

    companion object {
        @SuppressLint("SimpleDateFormat")
        internal val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")
    }
}
