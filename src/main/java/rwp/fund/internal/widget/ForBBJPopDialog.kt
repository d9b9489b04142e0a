/*
 * Shows a bottom-anchored, untitled popup where the user picks BTC or USDT or cancels, with each
 * choice handled by a listener the caller passes in. setDialog builds and shows a new Dialog on
 * every call and stores it in mDialog, and getDialog and dismiss then act on that stored instance.
 */
package rwp.fund.internal.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import rwp.fund.R

class ForBBJPopDialog {
    /**
     * Null until setDialog runs, and replaced by each later call.
     */
    var mDialog: Dialog? = null

    fun setDialog(
        context: Context,
        onCancel: View.OnClickListener,
        onBTC: View.OnClickListener,
        onUSDT: View.OnClickListener,
        cc: String
    ) {
        mDialog = Dialog(context)
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of addContentView.
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var window = mDialog!!.window

        window.setGravity(Gravity.BOTTOM)
        // An empty BitmapDrawable stands in for the default window background, so only the
        // inflated layout's own background shows.
        window.setBackgroundDrawable(BitmapDrawable())
        mDialog!!.setCanceledOnTouchOutside(false)

        var inflater = LayoutInflater.from(context).inflate(R.layout.dialog_forbbjpop, null)
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mDialog!!.addContentView(inflater, lp)

        inflater.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(onCancel)
        inflater.findViewById<TextView>(R.id.tv_btc).setOnClickListener(onBTC)
        inflater.findViewById<TextView>(R.id.tv_usdt).setOnClickListener(onUSDT)

        // The match is exact and case-sensitive, so only "BTC" highlights the BTC option and every
        // other value highlights USDT.
        if (cc == "BTC") {
            inflater.findViewById<TextView>(R.id.tv_btc).setTextColor(
                context.resources.getColor(R.color.txt_blue)
            )
            inflater.findViewById<TextView>(R.id.tv_usdt).setTextColor(
                context.resources.getColor(R.color.ds_content)
            )
        } else {
            inflater.findViewById<TextView>(R.id.tv_btc).setTextColor(
                context.resources.getColor(R.color.ds_content)
            )
            inflater.findViewById<TextView>(R.id.tv_usdt).setTextColor(
                context.resources.getColor(R.color.txt_blue)
            )
        }
        mDialog!!.show()
    }

    /**
     * Throws a NullPointerException if setDialog has not been called yet.
     */
    fun getDialog(): Dialog {
        return mDialog!!
    }

    /**
     * Does nothing until setDialog has created a dialog.
     */
    fun dismiss() {
        if (mDialog != null)
            mDialog!!.dismiss()
    }
}
