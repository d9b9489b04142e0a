/*
 * Keeps the current user in memory, backed by persistent storage. On each change it runs
 * registered login or logout callbacks and posts an EventBus event. init sets up the trade socket
 * client. It also registers callbacks that set or clear the HTTP token and reconnect the socket,
 * either with the user or as a guest. Registering a callback runs it at once against the current
 * login state.
 */
package rwp.user.internal

import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.SocketConfig
import ai.rrr.rwp.socket.TradeClient

import android.app.Application
import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.orhanobut.hawk.Hawk

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import rwp.user.export.LoginEvent
import rwp.user.export.LogoutEvent
import rwp.user.export.RefreshUserEvent
import rwp.user.export.UserService

/**
 * Storage key for the persisted user.
 */
private const val SP_USER_INFO = "sp_user_info"

@Route(path = "/user/service")
class UserServiceImpl : UserService {

    /**
     * In-memory cache; null means the user is logged out or not yet loaded from storage.
     */
    private var mUser: User? = null
    private val mLoginCallbacks = ArrayList<(User) -> Unit>()
    private val mLogoutCallbacks: ArrayList<() -> Unit> = ArrayList()
    override fun init(context: Context) {
        initSocketClient(context)
        // Because registration runs the callback at once, a stored user sets the token and
        // connects during init; with no user, the logout callback below connects as a guest.
        this.registerLoginCallbacks { user ->
            RetrofitManager.token = user.token
            connectSocket(user)
        }
        this.registerLogoutCallbacks {
            RetrofitManager.token = null
            connectSocket(null)
        }
        TradeClient.interceptorChain.addInterceptor(AccountSocketInterceptor())
        (context.applicationContext as? Application)
            ?.registerActivityLifecycleCallbacks(HandleRouteActivityLifecycleCallbacks())
    }


    override fun onLogin(user: User) {
        saveUser(user)
        // Callbacks run over a copy taken under the lock, so they can register or unregister
        // callbacks without modifying the list mid-loop.
        synchronized(mLoginCallbacks) { ArrayList(mLoginCallbacks) }.forEach { it(user) }
        LogUtils.d("onLogin: $user")
        EventBus.getDefault().post(LoginEvent())
    }

    override fun onLogout() {
        // Storage and cache are cleared before the callbacks run, so getUser inside them returns
        // null.
        Hawk.delete(SP_USER_INFO)
        mUser = null
        synchronized(mLogoutCallbacks) { ArrayList(mLogoutCallbacks) }.forEach { it() }
        LogUtils.d("onLogout")
        EventBus.getDefault().post(LogoutEvent())
    }

    override fun isLogin(): Boolean {
        return getUser() != null
    }

    override fun getUser(): User? {
        // On first access the user is loaded from storage and cached; it stays null if nothing is
        // stored.
        val user = mUser ?: Hawk.get<User>(SP_USER_INFO)
        if (mUser == null && user != null) {
            mUser = user
        }
        return user
    }

    override fun saveUser(user: User?) {
        // A null user is ignored, with no save and no RefreshUserEvent.
        if (user != null) {
            mUser = user
            Hawk.put(SP_USER_INFO, user)
            EventBus.getDefault().post(RefreshUserEvent())
        }
    }

    override fun getToken(): String? {
        return getUser()?.token
    }


    private fun initSocketClient(context: Context) {
        val host = ConfigCenter.getString("socket_host")
        val config = SocketConfig.QuoteConfigBuilder()
            .lifecycle(true)
            .host(host)
            .port(9001)
            .readTimeout(
                TimeUnit.SECONDS,
                if (ConfigCenter.env == "debug") 20L else 25L
            )
            .heartbeat(60)
            .logEnable(true)
            .build()
        TradeClient.init(context, config as SocketConfig)
    }

    override fun registerLoginCallbacks(block: (User) -> Unit) {
        synchronized(mLoginCallbacks) {
            mLoginCallbacks.add(block)
        }
        // A new login callback receives the current user immediately if one exists.
        getUser()?.let {
            block(it)
        }
    }

    /**
     * Removal matches by equality, so pass the same lambda instance that was registered.
     */
    override fun unregisterLoginCallbacks(block: (User) -> Unit) {
        synchronized(mLoginCallbacks) {
            mLoginCallbacks.remove(block)
        }
    }

    override fun registerLogoutCallbacks(block: () -> Unit) {
        synchronized(mLogoutCallbacks) {
            mLogoutCallbacks.add(block)
        }
        // A new logout callback runs immediately when no user is logged in.
        if (getUser() == null) {
            block()
        }
    }

    override fun unregisterLogoutCallbacks(block: () -> Unit) {
        synchronized(mLogoutCallbacks) {
            mLogoutCallbacks.remove(block)
        }
    }
}
