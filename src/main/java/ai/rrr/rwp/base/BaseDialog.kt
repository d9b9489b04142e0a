/*
 * Base dialog that inflates the subclass's getLayoutId in onCreate and then stretches the window to
 * full width, centered. Subclasses may override setWindowParams.
 */
package ai.rrr.rwp.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager

abstract class BaseDialog(context: Context, themeResId: Int = R.style.Dialog) : Dialog(context, themeResId) {

    abstract fun getLayoutId(): Int

    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Always posts, so even on the main thread the action runs later, not inline.
     */
    fun runOnUiThread(action: () -> Unit) {
        handler.post { action() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setWindowParams()
    }

    open fun setWindowParams() {
        window?.run {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            window!!.attributes = params
        }
    }

}
