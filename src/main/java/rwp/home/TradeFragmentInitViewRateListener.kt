/*
 * Detail-button handler: it dismisses the fragment's mDialog, then opens /home/rate for a
 * logged-in user, or /user/login otherwise. mDialog must be non-null when clicked.
 */
package rwp.home

import ai.rrr.rwp.http.bean.User
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import rwp.user.export.isLogin

internal class TradeFragmentInitViewRateListener(private val listener: TradeFragmentInitViewListener) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = listener.fragment.mDialog!!
        dialog.dismiss()
        ARouter.getInstance().build(if (User.isLogin()) "/home/rate" else "/user/login").navigation()
    }

}
