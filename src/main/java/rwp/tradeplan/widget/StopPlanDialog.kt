/*
 * Shows a non-cancelable two-button alert whose body is an inflated view holding a partly colored
 * message. The button labeled cancel dismisses it, and the one labeled confirm passes the dialog
 * to a caller-set block.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.design.AlertDialog

import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import rwp.tradeplan.R

class StopPlanDialog(context: Context) : AlertDialog(context) {

    private val contentView by lazy { View.inflate(context, R.layout.view_stop_plan, null) }
    private val tv_message by lazy { contentView.findViewById<TextView>(R.id.tv_message) }
    /**
     * Defaults to a no-op. The confirm handler does not dismiss, so the block must do that itself.
     */
    private var confirmBlock:(StopPlanDialog) -> Unit = {}

    init {
        setPositiveButton(context.resources.getString(R.string.cancel)) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
        }
        setNegativeButton(context.resources.getString(R.string.confirm)) { dialog: DialogInterface?, which: Int ->
            confirmBlock(this)
        }

        setView(contentView)

        // The colored span covers indices 15 to 17, just after the line break at 14.
        val sb = SpannableStringBuilder("暂停后将无法分成跟单用户盈利\n且1个月不可重新开启")
        sb.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.ds_alert)),15,18,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_message!!.text = sb

        // The back key cannot close it; only the buttons act.
        setCancelable(false)
    }

    override fun getLayoutId()=R.layout.dialog_sure_cancel


    fun getConfirmBlock() = confirmBlock

    fun setConfirmBlock(confirmBlock: (StopPlanDialog) -> Unit) {
        this.confirmBlock = confirmBlock
    }
}
