/*
 * Shows a centered, title-less dialog with a fixed paragraph and a single affirm button. Parts of
 * the paragraph are tinted through spans. Each setDialog call replaces mDialog with a new Dialog.
 * Touches outside the dialog do not close it, so the caller's affirm listener or dismiss is what
 * closes it.
 */
package rwp.home.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import rwp.home.R

class ForICEDialog {
    var mDialog: Dialog? = null

    fun setDialog(context: Context, onAffirm: View.OnClickListener) {
        mDialog = Dialog(context)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题行
        val window = mDialog!!.window
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(BitmapDrawable())
        mDialog!!.setCanceledOnTouchOutside(false) //不能点击外部取消对话框
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_forice, null) //自定义的布局文件
        mDialog!!.addContentView(
            rootView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        val ssb = SpannableStringBuilder("2019年9月12日起，云汇达与ICE集团（美国洲际交易所）建立战略合作，由ICE收集全球主要交易所的现货行情价格，形成云汇达平台的交易报价，交易过程仅涉及唯一的现货指数价格，因此完全杜绝任何可能的造假空间。云汇达主动自律，为行业建立良好的示范，致力于为广大投资者营造公平公正的投资环境。")
        // The offsets are character indices into the literal above, so any change to the text can
        // shift which characters get tinted. With EXCLUSIVE_INCLUSIVE, text inserted at a span's
        // end takes the color.
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.txt_blue)), 12, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.txt_blue)), 16, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        rootView.findViewById<TextView>(R.id.tv_content).setText(ssb)
        rootView.findViewById<TextView>(R.id.btn_affirm).setOnClickListener(onAffirm)
        mDialog!!.show()
    }

    /**
     * Throws if setDialog has not run.
     */
    fun getDialog(): Dialog {
        return mDialog!!
    }

    fun dismiss() {
        if (mDialog != null) mDialog!!.dismiss()
    }
}
