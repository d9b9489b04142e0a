/*
 * Reuses the full-screen, tap-to-dismiss guide dialog, only swapping in the multiple-order guide
 * image.
 */
package rwp.home

import android.content.Context
import android.widget.ImageView

open class MultipleOrderGuideDialog(context: Context) : OrderDetailGuideDialog(context) {
    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv).setBackgroundResource(R.drawable.guide_multiple_order)
    }

}
