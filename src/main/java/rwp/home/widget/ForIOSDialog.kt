/*
 * Builds and shows a centered, title-less dialog from the dialog_forios layout. It fills in the
 * title, body text and affirm label, and wires the two buttons to the caller's listeners.
 * setDialog must run before getDialog or dismiss have anything to act on, and each call creates a
 * new Dialog that replaces the stored one.
 */
package rwp.home.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import rwp.home.R

class ForIOSDialog {
    var mDialog: Dialog? = null

    fun setDialog(context: Context, title: String, content: String, onCancel: View.OnClickListener, onAffirm: View.OnClickListener,btnStr:String) {
        mDialog = Dialog(context)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = mDialog!!.window
        window.setGravity(Gravity.CENTER)
        // An empty drawable replaces the default window background, so only the inflated layout's
        // own background shows.
        window.setBackgroundDrawable(BitmapDrawable())
        mDialog!!.setCanceledOnTouchOutside(false)
        mDialog!!.show()

        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_forios, null)
        mDialog!!.addContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // An empty title or content leaves the text already in the layout unchanged.
        if (title.isNotEmpty()) {
            val tittle = contentView.findViewById<View>(R.id.tv_tittle) as TextView
            tittle.text = title
        }

        if (content.isNotEmpty()) {
            val tv_content = contentView.findViewById<View>(R.id.tv_content) as TextView
            tv_content.text = content
        }
        val cancel = contentView.findViewById<View>(R.id.btn_cancel) as TextView
        val affirm = contentView.findViewById<View>(R.id.btn_affirm) as TextView
        cancel.setOnClickListener(onCancel)
        affirm.setOnClickListener(onAffirm)
        if (!TextUtils.isEmpty(btnStr)){
            val affirm = contentView.findViewById<View>(R.id.btn_affirm) as TextView
            affirm.text=btnStr
        }

    }

    /**
     * Before setDialog has run, mDialog is null and this call throws.
     */
    fun getDialog(): Dialog {
        return mDialog!!
    }

    fun dismiss() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }
}
