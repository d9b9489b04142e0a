package ai.rrr.rwp

import ai.rrr.rwp.base.utils.ActivityManager
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import java.util.concurrent.TimeUnit
import android.app.Application
import io.reactivex.Flowable
import io.reactivex.Observable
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
        // The activities of earlier tests stay in ActivityManager's statics: count from none, as on a fresh start.
        (ActivityManager::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        ActivityManager::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
        ActivityManager::class.java.getDeclaredField("isBackground").apply { isAccessible = true }.setBoolean(null, false)
        // So does the trading socket: a reconnect that an earlier test left would log in to this test's backend.
        TradeClient.disconnect()
    }

    /** Logs in on the backend stand-in as LoginActivity does and hands the user to the app's UserService. */
    fun login(mobile: String = "13800000000", password: String = "123456"): User {
        // On a device the user logs in long after the start's visitor socket is up: two connects at once
        // would both log in on one connection, in either order.
        visitorSocket()
        var user: User? = null
        RetrofitManager.model.login(mobile, AESEncryptUtil.encryptPwd(password)).subscribe({ user = it.retData }, { throw it })
        await { user }
        UserService.get().onLogin(user!!)
        return user!!
    }
}

/** The app's start: UserServiceImpl.init connects the trading socket as a visitor. Waits until it answers. */
fun visitorSocket() {
    UserService.get()
    answered(TradeClient.api.getBuyAndSell())
}

/** Waits until the trading socket that the app logs in at login (UserServiceImpl) answers as the user. */
fun socketLoggedIn() = answered(TradeClient.api.queryAssets())

private fun answered(request: Observable<*>) {
    var answer: Any? = null
    request.filterApiError().retryWhen { it.delay(200, TimeUnit.MILLISECONDS).take(50) }.subscribe({ answer = it }, {})
    await { answer }
}

/** Waits up to ten seconds for a value, idling the main looper, where the app's answers come. */
fun <T> await(what: () -> T?): T {
    repeat(200) {
        what()?.let { return it }
        Thread.sleep(50)
        // The answers come on the main looper (SchedulerInvocationHandler); called aside, it leaves the looper to the test's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
    }
    throw AssertionError("timed out")
}

/** The stream's first item; the answers come on the main looper, which is idled meanwhile. */
fun <T> Flowable<T>.get(): T {
    var result: Any? = null
    subscribe({ result = it }, { result = it })
    val value = await { result }
    if (value is Throwable) throw value
    @Suppress("UNCHECKED_CAST") return value as T
}
