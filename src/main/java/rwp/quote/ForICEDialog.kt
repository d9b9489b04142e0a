/*
 * Builds and shows a centred, untitled dialog that cannot be closed by touching outside it. The
 * dialog shows a fixed notice with two ranges coloured blue and hands its confirm button to the
 * caller's listener. setDialog must run before getDialog, while dismiss also tolerates no dialog.
 */
package rwp.quote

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
import rwp.common.R

class ForICEDialog {

    var mDialog: Dialog? = null


    /**
     * Each call creates a new Dialog and overwrites mDialog, so getDialog and dismiss act only on
     * the latest one.
     */
    fun setDialog(context: Context, onAffirm: View.OnClickListener) {

        mDialog = Dialog(context)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = mDialog!!.window!!
        window.run {
            setGravity(Gravity.CENTER)
            // An empty BitmapDrawable draws nothing, so it replaces the window's default
            // background.
            setBackgroundDrawable(BitmapDrawable())
        }
        mDialog!!.setCanceledOnTouchOutside(false)
        //加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_forice, null)
        mDialog!!.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val builder = SpannableStringBuilder("2019年9月12日起，云汇通与ICE集团（美国洲际交易所）建立战略合作，由ICE收集全球主要交易所的现货行情价格，形成云汇通平台的交易报价，交易过程仅涉及唯一的现货指数价格，因此完全杜绝任何可能的造假空间。云汇通主动自律，为行业建立良好的示范，致力于为广大投资者营造公平公正的投资环境。\n" +
                "ICE（美国洲际交易所）：是世界第一大交易所，旗下有纽交所、BAKKT等多家子公司，受到美国证监会严格监管。")
        // Span offsets are character indexes into the text above, so any edit to the text means
        // recomputing both ranges.
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.txt_blue)), 38, 41, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.txt_blue)), 145, 158, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        view.findViewById<TextView>(R.id.tv_content).text = builder


        view.findViewById<TextView>(R.id.btn_affirm).setOnClickListener(onAffirm)
        mDialog!!.show()
    }

    /**
     * This throws NullPointerException if setDialog has not been called yet.
     */
    fun getDialog(): Dialog {
        return mDialog!!
    }

    fun dismiss() {
        mDialog?.dismiss()
    }
}
