/*
 * Supplies LoadSir with the layout_empty layout as its empty-state view.
 */
package ai.rrr.rwp.design

import com.kingja.loadsir.callback.Callback

/**
 * Description: EmptyView
 */

class EmptyCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_empty
    }
}
