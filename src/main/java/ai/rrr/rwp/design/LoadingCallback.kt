/*
 * Supplies LoadSir with the layout_loading layout as the view shown while loading.
 */
package ai.rrr.rwp.design

import com.kingja.loadsir.callback.Callback

/**
 * Description: LoadingView Loading 视图
 */

class LoadingCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_loading
    }
}
