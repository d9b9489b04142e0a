package ai.rrr.rwp

import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import android.app.Application
import android.os.Looper
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.Shadows.shadowOf
import ai.rrr.rwp.base.utils.AESEncryptUtil
import rwp.user.export.UserService
import rwp.user.export.get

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

    /** Logs in on the backend stand-in as LoginActivity does and hands the user to the app's UserService. */
    fun login(mobile: String = "13800000000", password: String = "123456"): User {
        // The answer comes on the main looper (SchedulerInvocationHandler), so it is idled while waiting.
        var user: User? = null
        RetrofitManager.model.login(mobile, AESEncryptUtil.encryptPwd(password)).subscribe({ user = it.retData }, { throw it })
        for (i in 0 until 200) {
            if (user != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        UserService.get().onLogin(user!!)
        return user!!
    }
}
