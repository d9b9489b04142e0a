/*
 * Supplies LoadSir with layout_empty_text as an empty-state view that shows only text.
 */
package ai.rrr.rwp.design

import com.kingja.loadsir.callback.Callback

/**
 * Description: EmptyView 显示文本
 */

class EmptyOnlyTextCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_empty_text
    }
}
