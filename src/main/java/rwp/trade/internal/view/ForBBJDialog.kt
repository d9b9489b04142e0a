/*
 * Builds and immediately shows a centered, title-less dialog from the dialog_forbbj layout,
 * filling its texts and wiring both buttons to caller listeners, then keeps it in mDialog for
 * later access or dismissal.
 */
package rwp.trade.internal.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import rwp.trade.R

class ForBBJDialog {

    var mDialog: Dialog? = null

    fun setDialog(context: Context, title: String, content: String, onCancel: View.OnClickListener,
                  onAffirm: View.OnClickListener) {
        mDialog = Dialog(context)
        // Window features must be requested before content is added, otherwise the framework
        // throws.
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = mDialog!!.window

        window!!.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(BitmapDrawable())
        mDialog!!.setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_forbbj,
                null)
        // The -1 and -2 values are MATCH_PARENT width and WRAP_CONTENT height.
        mDialog!!.addContentView(view, ViewGroup.LayoutParams(-1, -2))


        // An empty title or content leaves the layout's own text in place.
        if (title.isNotEmpty()){
            val tv_tittle: TextView = view.findViewById(R.id.tv_tittle)
            tv_tittle.text = title
        }

        if (content.isNotEmpty()){
            val tv_content: TextView = view.findViewById(R.id.tv_content)
            tv_content.text = content
        }

        val btn_cancel: TextView = view.findViewById(R.id.btn_cancel)
        btn_cancel.setOnClickListener(onCancel)

        val btn_affirm: TextView = view.findViewById(R.id.btn_affirm)
        btn_affirm.setOnClickListener(onAffirm)

        mDialog!!.show()
    }

    /**
     * Throws if read before setDialog has run.
     */
    val dialog: Dialog
        get() = mDialog!!

    /**
     * Does nothing if setDialog was never called.
     */
    fun dismiss() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }
}
