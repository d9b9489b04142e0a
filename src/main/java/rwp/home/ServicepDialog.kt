/*
 * Prompt dialog whose close button only dismisses it. Its main button dismisses it and then opens
 * the /home/servicep route, the customer-service screen, using the dialog's context.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import com.alibaba.android.arouter.launcher.ARouter

class ServicepDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_service_get_people
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_get_coupon).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/home/servicep").navigation(context)
        }

    }
}
