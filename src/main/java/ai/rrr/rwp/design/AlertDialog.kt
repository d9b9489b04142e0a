/*
 * A confirmation dialog whose setters only store values in fields. onCreate then applies those
 * values once onto a fixed frame layout: title, message, an optional custom view in rl_container,
 * up to two buttons with a split line, and a close button. Each click is routed to the stored
 * listener, and the dialog is dismissed automatically only when no listener was given. Every
 * setter must therefore be called before the first show. Builder wraps a single instance and
 * forwards each call to it.
 */
package ai.rrr.rwp.design

import ai.rrr.rwp.base.BaseDialog
import ai.rrr.rwp.base.ktx.view.isShowing
import ai.rrr.rwp.base.ktx.view.show

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.allen.library.SuperButton

@Suppress("MemberVisibilityCanBePrivate")
/**
 * 确认框
 */
open class AlertDialog(context: Context) : BaseDialog(context), DialogInterface {

    /**
     * These values are read only in onCreate, so changing them after the dialog has been created
     * does not alter what is shown.
     */
    private var title: CharSequence? = null
    private var view: View? = null
    /**
     * Null means onCreate adds the custom view as full width and wrap height. Only the setView
     * overloads that take spacing set this field.
     */
    private var layoutParams: ViewGroup.LayoutParams? = null
    private var message: CharSequence? = null
    private var positiveButtonText: CharSequence? = null
    private var negativeButtonText: CharSequence? = null
    private var positiveButtonListener: DialogInterface.OnClickListener? = null
    private var negativeButtonListener: DialogInterface.OnClickListener? = null

    /**
     * The frame layout that holds every id onCreate looks up.
     */
    override fun getLayoutId(): Int = R.layout.dialog_alert

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_title).text = this.title
        findViewById<TextView>(R.id.tv_message).text = this.message
        // The custom view is added to rl_container once, on creation. No custom view means the
        // container is left as the layout defines it.
        this.view?.let {
            if (layoutParams == null) {
                findViewById<RelativeLayout>(R.id.rl_container).addView(it, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            } else {
                findViewById<RelativeLayout>(R.id.rl_container).addView(it, layoutParams)
            }
        }
        // The positive text goes on btn_cancel and the negative text on btn_confirm. Each block
        // shows the split line only if the other button is already showing. When both texts are
        // set, whichever block runs second therefore shows the line. When only one text is set,
        // the line keeps its state from the layout.
        positiveButtonText?.let {
            findViewById<LinearLayout>(R.id.ll_action_container).show()
            findViewById<SuperButton>(R.id.btn_cancel).let {
                it.show()
                it.text = positiveButtonText
            }
            if (findViewById<SuperButton>(R.id.btn_confirm).isShowing()) {
                findViewById<View>(R.id.view_split).show()
            }
        }
        negativeButtonText?.let {
            findViewById<LinearLayout>(R.id.ll_action_container).show()
            findViewById<SuperButton>(R.id.btn_confirm).let {
                it.show()
                it.text = negativeButtonText
            }
            if (findViewById<SuperButton>(R.id.btn_cancel).isShowing()) {
                findViewById<View>(R.id.view_split).show()
            }
        }
        // The close button reports to the positive listener with id btn_cancel, exactly like
        // btn_cancel does. A listener that is set must dismiss the dialog itself; the dialog is
        // dismissed here only when there is no listener.
        findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            this.positiveButtonListener?.onClick(this, R.id.btn_cancel)
            if (positiveButtonListener == null) {
                this.dismiss()
            }
        }
        findViewById<SuperButton>(R.id.btn_cancel).setOnClickListener {
            this.positiveButtonListener?.onClick(this, R.id.btn_cancel)
            if (positiveButtonListener == null) {
                this.dismiss()
            }
        }
        // The confirm button reports to the negative listener with id btn_confirm and follows the
        // same dismiss rule.
        findViewById<SuperButton>(R.id.btn_confirm).setOnClickListener {
            this.negativeButtonListener?.onClick(this, R.id.btn_confirm)
            if (negativeButtonListener == null) {
                this.dismiss()
            }
        }
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title
    }

    /**
     * The string is resolved at call time from the dialog's context.
     */
    open fun setMessage(@StringRes messageId: Int) {
        setMessage(context.resources.getString(messageId))
    }

    open fun setMessage(message: CharSequence?) {
        this.message = message
    }

    open fun setView(view: View) {
        this.view = view
    }

    /**
     * The layout is inflated with no parent, so the XML layout params of its root are dropped and
     * onCreate supplies its own.
     */
    open fun setView(@LayoutRes layoutId: Int) {
        this.view = View.inflate(context, layoutId, null)
    }

    /**
     * The margins are set unchanged as pixels on RelativeLayout params, which onCreate later
     * passes to addView.
     */
    open fun setView(view: View, viewSpacingLeft: Int, viewSpacingTop: Int, viewSpacingRight: Int,
            viewSpacingBottom: Int) {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = viewSpacingLeft
        params.topMargin = viewSpacingTop
        params.rightMargin = viewSpacingRight
        params.bottomMargin = viewSpacingBottom
        this.view = view
        this.layoutParams = params
    }

    open fun setView(@LayoutRes layoutId: Int, viewSpacingLeft: Int, viewSpacingTop: Int, viewSpacingRight: Int,
            viewSpacingBottom: Int) {
        val view = View.inflate(context, layoutId, null)
        setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom)
    }

    /**
     * A null listener keeps the default behavior of dismissing on click.
     */
    fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener? = null) {
        setPositiveButton(context.resources.getString(textId), listener)
    }

    open fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener? = null) {
        this.positiveButtonText = text
        this.positiveButtonListener = listener
    }

    /**
     * This uses getText, so styled spans in the resource are kept, whereas setPositiveButton(Int)
     * uses getString.
     */
    open fun setNegativeButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener? = null) {
        setNegativeButton(context.resources.getText(textId), listener)
    }

    open fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener? = null) {
        this.negativeButtonText = text
        this.negativeButtonListener = listener
    }

    /**
     * Creates one AlertDialog at construction and forwards every call to it. create and show both
     * return that same instance, so repeated calls never build a new dialog.
     */
    class Builder(val context: Context) {

        private var dialog: AlertDialog = AlertDialog(context)

        /**
         * An Int argument selects the dialog's inherited setTitle(Int) overload, not the
         * CharSequence override above.
         */
        fun setTitle(@StringRes titleId: Int): Builder {
            dialog.setTitle(titleId)
            return this
        }

        fun setTitle(title: CharSequence): Builder {
            dialog.setTitle(title)
            return this
        }

        fun setMessage(@StringRes messageId: Int): Builder {
            dialog.setMessage(messageId)
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            dialog.setMessage(message)
            return this
        }

        fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener? = null): Builder {
            dialog.setPositiveButton(textId, listener)
            return this
        }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener? = null): Builder {
            dialog.setPositiveButton(text, listener)
            return this
        }

        fun setNegativeButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener? = null): Builder {
            dialog.setNegativeButton(textId, listener)
            return this
        }

        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener? = null): Builder {
            dialog.setNegativeButton(text, listener)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            dialog.setCancelable(cancelable)
            return this
        }

        fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener): Builder {
            dialog.setOnCancelListener(onCancelListener)
            return this
        }

        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder {
            dialog.setOnDismissListener(onDismissListener)
            return this
        }

        fun setView(layoutResId: Int): Builder {
            dialog.setView(layoutResId)
            return this
        }

        fun setView(view: View): Builder {
            dialog.setView(view)
            return this
        }

        fun setView(view: View, viewSpacingLeft: Int, viewSpacingTop: Int, viewSpacingRight: Int,
                viewSpacingBottom: Int): Builder {
            dialog.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom)
            return this
        }

        fun create(): AlertDialog {
            return dialog
        }

        /**
         * On the first call, show() triggers onCreate, which applies the stored settings before
         * the instance is returned.
         */
        fun show(): AlertDialog {
            return dialog.apply { show() }
        }
    }

}
