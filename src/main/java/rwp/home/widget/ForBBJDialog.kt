/*
 * Builds and shows a centered, title-less dialog from one layout with title, content, cancel and
 * affirm views. The two setDialog overloads share the same setup, and the second also relabels or
 * hides the buttons. Each call creates a new Dialog and overwrites mDialog, so an earlier dialog
 * can no longer be reached through this object. The buttons only run the caller's listeners and do
 * not close the dialog, so callers close it through dismiss. getDialog throws if no setDialog call
 * has run yet, while dismiss does nothing in that case.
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

class ForBBJDialog {
    var mDialog: Dialog? = null

    fun setDialog(context: Context, title: String,content:String,onCancel: View.OnClickListener,onAffirm: View.OnClickListener) {
        mDialog = Dialog(context)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题行
        val window = mDialog!!.window
        window.setGravity(Gravity.CENTER)
        // Replaces the default window background so the layout's own background is what shows.
        window.setBackgroundDrawable(BitmapDrawable())
        mDialog!!.setCanceledOnTouchOutside(false) //不能点击外部取消对话框
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_forbbj, null) //自定义的布局文件
        mDialog!!.addContentView(
            rootView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        // An empty title or content leaves the layout's own text in place.
        if(title!!.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_tittle).setText(title)
        }
        if(content!!.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_content).setText(content)
        }

        rootView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(onCancel)
        rootView.findViewById<TextView>(R.id.btn_affirm).setOnClickListener(onAffirm)
        mDialog!!.show()
    }

    /**
     * With txtCancel "" the cancel button turns INVISIBLE but still takes its space.
     */
    fun setDialog(context: Context, title: String,content:String,onCancel: View.OnClickListener,onAffirm: View.OnClickListener,txtCancel:String,txtAffirm:String) {
        mDialog = Dialog(context)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题行
        val window = mDialog!!.window
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(BitmapDrawable())
        mDialog!!.setCanceledOnTouchOutside(false) //不能点击外部取消对话框
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_forbbj, null) //自定义的布局文件
        mDialog!!.addContentView(
            rootView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        if(title!!.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_tittle).setText(title)
        }
        if(content!!.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_content).setText(content)
        }

        rootView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(onCancel)
        rootView.findViewById<TextView>(R.id.btn_affirm).setOnClickListener(onAffirm)

        if (!TextUtils.isEmpty(txtCancel)) {
            rootView.findViewById<TextView>(R.id.btn_cancel).setText(txtCancel)
        } else {
            rootView.findViewById<TextView>(R.id.btn_cancel).visibility = View.INVISIBLE
        }
        // An empty txtAffirm keeps the layout's default label.
        if (!TextUtils.isEmpty(txtAffirm)) {
            rootView.findViewById<TextView>(R.id.btn_affirm).setText(txtAffirm)
        }
        mDialog!!.show()
    }
    /**
     * Throws a null-pointer exception before setDialog has been called.
     */
    fun getDialog(): Dialog {
        return mDialog!!
    }

    fun dismiss() {
        if (mDialog != null) mDialog!!.dismiss()
    }

}
