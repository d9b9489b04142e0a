/*
 * Registered with ARouter as its degrade service, so it runs when a route cannot be resolved and
 * sends the user to a not-found page instead.
 */
package ai.rrr.rwp.utils

import ai.rrr.rwp.ui.activity.NotFoundActivity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.DegradeService
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils

/**
 * desc   : 分组之间的降级策略
 */
@Route(path = "/xxx/degrade_service")
class DegradeServiceImpl : DegradeService {

    override fun onLost(context: Context?, postcard: Postcard?) {
        // The passed context is set aside for the app-wide one from Utils; since that context is
        // not an Activity, starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        val context = Utils.getContext()
        if (context != null) {
            val intent = Intent(context, NotFoundActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            ARouter.getInstance().build("/rwp/not_found").navigation()
        }
    }

    override fun init(context: Context?) {
    }
}
