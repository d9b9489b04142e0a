/*
 * Supplies LoadSir with layout_error_text as an error-state view that shows only text.
 */
package ai.rrr.rwp.design

import com.kingja.loadsir.callback.Callback

/**
 * Description: ErrorView 显示文本
 */

class ErrorOnlyTextCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_error_text
    }
}
