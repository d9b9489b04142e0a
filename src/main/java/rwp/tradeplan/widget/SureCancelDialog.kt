/*
 * Confirmation dialog. Its close and cancel buttons dismiss it, and its confirm button hands
 * control to a caller-supplied listener without dismissing. The setters find views through view!!,
 * so they can only run once the fragment's view exists, and each returns the dialog for chaining.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.base.BaseDialogFragment
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.allen.library.SuperButton
import rwp.tradeplan.R

class SureCancelDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_sure_cancel

    override fun initView() {
        view!!.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dismiss() }
        view!!.findViewById<SuperButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Confirming does not dismiss the dialog. The listener must be set before this tap, since
        // reading an unset lateinit property throws.
        view!!.findViewById<SuperButton>(R.id.btn_sure).setOnClickListener { listener.click() }
    }

    fun setTitle(title: String): SureCancelDialog {
        view!!.findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setTipViewVisible(visible: Boolean): SureCancelDialog {
        view!!.findViewById<TextView>(R.id.tv_tip).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setTip(tip: String): SureCancelDialog {
        view!!.findViewById<TextView>(R.id.tv_tip).text = tip
        return this
    }

    private lateinit var listener: OnPositiveClickListener

    fun setOnPositiveClickListener(listener: OnPositiveClickListener) {
        this.listener = listener
    }

    interface OnPositiveClickListener {
        fun click()
    }
}
