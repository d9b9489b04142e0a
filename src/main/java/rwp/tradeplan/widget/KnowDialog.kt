/*
 * Shows a notice dialog with a title, an optional tip line and icon, and either a single
 * acknowledge button or a cancel and confirm pair. Setters only store values in fields. onCreate,
 * which runs on the first show, reads those fields into the views, so all settings must be made
 * before showing. The nested Builder wraps one dialog created up front and forwards each call to
 * it; create returns that same instance and show displays it.
 */
package rwp.tradeplan.widget

import ai.rrr.rwp.base.BaseDialog
import ai.rrr.rwp.base.ktx.view.showElseGone

import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.allen.library.SuperButton

import rwp.tradeplan.R

class KnowDialog(context: Context) : BaseDialog(context) {

    /**
     * These values are held until onCreate. visible controls the tip text, iconVisible controls
     * the warning icon, and show picks the two-button row over the single button.
     */
    private var mtitle: CharSequence? = null
    private var visible: Boolean = false
    private var iconVisible: Boolean = false
    private var show: Boolean = false
    private var tip: CharSequence? = null
    private var listener: OnClickListener? = null

    override fun getLayoutId() = R.layout.dialog_konw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).setText(mtitle)
        findViewById<TextView>(R.id.tv_tip).setText(tip)
        findViewById<TextView>(R.id.tv_tip).showElseGone {
            visible
        }

        findViewById<ImageView>(R.id.iv_warn).showElseGone {
            iconVisible
        }

        // show and its negation make the action row and the single button mutually exclusive.
        findViewById<LinearLayout>(R.id.ll_action_container).showElseGone { show }
        findViewById<SuperButton>(R.id.btn_konw).showElseGone { !show }
        findViewById<SuperButton>(R.id.btn_konw).setOnClickListener {
            dismiss()
        }

        findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            dismiss()
        }
        findViewById<SuperButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        // The dialog is dismissed first and the listener is notified after. With no listener set,
        // confirm just closes the dialog.
        findViewById<SuperButton>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            listener?.confirm()
        }
    }

    fun setTitles(title: CharSequence) {
        this.mtitle = title
    }

    fun setTipViewVisible(visible: Boolean) {
        this.visible = visible
    }

    fun setTipIconVisibile(visible: Boolean) {
        this.iconVisible = visible
    }

    fun setTip(tip: CharSequence) {
        this.tip = tip
    }

    private fun showConfirmBtn(show: Boolean) {
        this.show = show
    }

    fun setOnConfirmListener(listener: OnClickListener) {
        this.listener = listener
    }

    class Builder constructor(val context: Context) {

        /**
         * The dialog is created when the Builder is constructed, so every call on one Builder
         * configures the same dialog.
         */
        private var dialog: KnowDialog = KnowDialog(context)


        fun setTitle(titleId: CharSequence): Builder {
            dialog.setTitles(titleId)
            return this
        }

        fun setTipViewVisible(visible: Boolean): Builder {
            dialog.setTipViewVisible(visible)
            return this
        }

        fun setTipIconVisibile(visible: Boolean): Builder {
            dialog.setTipIconVisibile(visible)
            return this
        }

        fun setTip(tip: CharSequence): Builder {
            dialog.setTip(tip)
            return this
        }

        fun showConfirmBtn(show: Boolean): Builder {
            dialog.showConfirmBtn(show)
            return this
        }

        fun create(): KnowDialog {
            return dialog
        }

        fun show(): KnowDialog {
            dialog.show()
            return dialog
        }

        /**
         * Sets the listener that the confirm button calls after dismissing.
         */
        fun setNegativeButton(listener: OnClickListener): Builder {
            dialog.setOnConfirmListener(listener)
            return this
        }
    }

    interface OnClickListener {
        fun confirm()
    }
}
