/*
 * Dialog for visitors that shows the supplied text and offers two buttons: close only dismisses
 * it, and the main button dismisses it and opens the login screen.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter

class VisitorGetCouponDialog(context: Context, private val content: String) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_visitor_get_coupon
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_get_coupon).setOnClickListener {
            dismiss()
            // Adds an int extra named type with value 1 to the /user/login navigation.
            ARouter.getInstance().build("/user/login").withInt("type", 1).navigation(context)
        }

        // The text is set in onCreate, so it is in place before the dialog is first drawn.
        findViewById<TextView>(R.id.tv_content).run { text = content }

    }
}
