package ai.rrr.rwp

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter keeps its tables in statics that outlive a test, while Robolectric makes a new
 * Application for each: a test that routes starts the router again on the new one, as the app's
 * start does on a device.
 */
object Routes {
    fun reset(application: Application) {
        ARouter.openDebug()
        ARouter.getInstance().destroy()
        LogisticsCenter.suspend()
        ARouter.init(application)
    }
}
