package ai.rrr.rwp

import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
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
        val user = RetrofitManager.model.login(mobile, AESEncryptUtil.encryptPwd(password)).blockingFirst().retData
        UserService.get().onLogin(user)
        return user
    }
}
