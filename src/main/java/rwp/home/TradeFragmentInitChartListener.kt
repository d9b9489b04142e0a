/*
 * Stateless singleton click listener; every click navigates to the /home/chart route.
 */
package rwp.home

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

internal object TradeFragmentInitChartListener : View.OnClickListener {

    override fun onClick(view: View) {
        ARouter.getInstance().build("/home/chart").navigation()
    }

}
