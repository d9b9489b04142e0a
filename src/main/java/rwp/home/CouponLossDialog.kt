/*
 * A dialog fragment with a partly highlighted message and two buttons, shown for a coupon-related
 * loss. initView shows or hides a hint by coupon_type and colours part of the layout's text. It
 * wires cancel to dismiss, and confirm to dismiss plus navigation to a web page or the login
 * screen. Every dismissal then runs dismissBlock, so the caller is told whichever button was
 * pressed.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.model.ShareOrder

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton

import rwp.user.export.currentUser
import rwp.user.export.isLogin

@SuppressLint("ValidFragment")
class CouponLossDialog(val coupon_type: Int = 0, val order: ShareOrder? = null) :

    BaseDialogFragment() {


    override fun getLayoutId(): Int {
        return R.layout.dialog_coupon_loss

    }

    /**
     * Set by the caller; it runs after each dismiss.
     */
    var dismissBlock = {}
    override fun initView() {

         // Only coupon_type 1 hides the tpis view; every other value, including the default 0,
         // shows it.
         if(coupon_type ==1){
             view!!.findViewById<TextView>(R.id.tpis).visibility = View.GONE
         }else{
             view!!.findViewById<TextView>(R.id.tpis).visibility = View.VISIBLE

         }

        super.initView()
        view!!.findViewById<SuperButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        var tv: TextView = view!!.findViewById<TextView>(R.id.tv)
        var txt: CharSequence = tv.getText()
        var ssb = SpannableStringBuilder(txt)
        // Colours characters 11 through 17 of the layout text, so that text must be at least 18
        // characters long or setSpan throws.
        ssb.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.ds_alert
                )
            ), // 指定字体颜色,
            11, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        view!!.findViewById<TextView>(R.id.tv).setText(ssb)
        var user = User.currentUser

        view!!.findViewById<SuperButton>(R.id.btn_confirm).setOnClickListener {
            // Dismisses first, so dismissBlock runs before navigation starts.
            dismiss()
            // Logged-in users go to the web route, with the session token in the URL query; others
            // go to login with the same extras.
            ARouter.getInstance().build(if(User.isLogin()) "/rwp/web" else "/user/login")
                .withString("title", getString(R.string.get_coupon_must_be_make_money))
                .withString(
                    "url", "https://act.app.example/activity/share/index.html?token=${RetrofitManager.token}"
                )
                .navigation()
            umengEvent(context, "fxsq1")
        }
        // With this false, back presses and outside taps do nothing, and only the two buttons
        // close the dialog.
        isCancelable = false
    }



    override fun dismiss() {
        // Calls super first and the callback second, so the fragment is already dismissing when
        // dismissBlock runs.
        super.dismiss()
        dismissBlock.invoke()
    }

    fun IsNotfiy() {}

}
