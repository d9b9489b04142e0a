/*
 * Supplies LoadSir with the layout_error layout as its error-state view.
 */
package ai.rrr.rwp.design

import com.kingja.loadsir.callback.Callback

class ErrorCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_error
    }
}
