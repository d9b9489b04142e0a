package rwp.user.export

import ai.rrr.rwp.http.bean.User

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 用户服务：登录状态、当前用户和登录/登出回调。
 * Exposed as an IProvider (route /user/service) so other modules reach it through the router;
 * getUser()/getToken() come from [UserServiceGetters].
 */
interface UserService : IProvider, UserServiceGetters {

    /** Saves the user and posts [LoginEvent]. */
    fun onLogin(user: User)

    /** Drops the saved user and posts [LogoutEvent]. */
    fun onLogout()

    fun isLogin(): Boolean

    /** A null user is ignored. */
    fun saveUser(user: User?)

    /** The block is also run at once if a user is already logged in. */
    fun registerLoginCallbacks(block: (User) -> Unit)

    /** Pass the same instance that was registered. */
    fun unregisterLoginCallbacks(block: (User) -> Unit)

    /** The block is also run at once if nobody is logged in. */
    fun registerLogoutCallbacks(block: () -> Unit)

    /** Pass the same instance that was registered. */
    fun unregisterLogoutCallbacks(block: () -> Unit)

    /**
     * Empty on purpose so extensions such as get() can hang off UserService.
     */
    companion object
}
