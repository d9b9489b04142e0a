/*
 * Full-screen image dialog that closes when the image is tapped; subclasses change the picture by
 * overriding initView.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

open class OrderDetailGuideDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_image
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Called from onCreate after super.onCreate, so an override must call super to keep the
     * tap-to-dismiss behavior.
     */
    open fun initView() {
        findViewById<ImageView>(R.id.iv).isClickable = true
        findViewById<ImageView>(R.id.iv).setOnClickListener { dismiss() }
    }

    /**
     * Stretches the window over the whole screen, centered and fully opaque.
     */
    override fun setWindowParams() {
        window?.run {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                alpha = 1.0f
            }
        }
    }
}
