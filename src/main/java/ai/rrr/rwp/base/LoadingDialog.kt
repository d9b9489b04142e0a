package ai.rrr.rwp.base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Untitled dialog with a spinner and a message line below it. The view is built in code, so it
 * needs no layout resource. The views use the dialog's own (themed) context. The context is
 * typed nullable for callers passing Fragment.getActivity(), but it must be set.
 */
class LoadingDialog(context: Context?) : Dialog(context!!) {

    private val tvMessage: TextView = TextView(this.context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (16 * this.context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(this.context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.setPadding(padding, padding, padding, padding)
        content.addView(ProgressBar(this.context))
        tvMessage.setPadding(0, padding / 2, 0, 0)
        content.addView(tvMessage)
        setContentView(content)
    }

    /**
     * Sets the text under the spinner and returns this dialog, so show() can follow.
     */
    fun setMessage(message: CharSequence?): LoadingDialog {
        tvMessage.text = message
        return this
    }
}
