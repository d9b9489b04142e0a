package rwp.user.export

import ai.rrr.rwp.http.bean.User

import com.alibaba.android.arouter.launcher.ARouter

//获得用户服务
private const val ROUTE_SERVICE_USER = "/user/service"

/**
 * The cast throws if no UserService provider is registered for the route.
 */
fun UserService.Companion.get(): UserService {
    return ARouter.getInstance().build(ROUTE_SERVICE_USER).navigation() as UserService
}

/**
 * Whether a user is logged in, read as `User.isLogin`; `User.isLogin()` and `isLogin(User)` give
 * the same answer. The JVM names differ because all three take a User.Companion.
 */
val User.Companion.isLogin: Boolean
    @JvmName("isLoginValue")
    get() = UserService.get().isLogin()

fun User.Companion.isLogin(): Boolean = UserService.get().isLogin()

@JvmName("isLoginOf")
fun isLogin(companion: User.Companion): Boolean = companion.isLogin()

/**
 * The logged-in user or null, read as `User.currentUser`; `User.getCurrentUser()` and
 * `getCurrentUser(User)` are the same. From Java: `ExtKt.getCurrentUser(User.Companion)`.
 */
val User.Companion.currentUser: User?
    get() = UserService.get().user

@JvmName("getCurrentUserFun")
fun User.Companion.getCurrentUser(): User? = currentUser

@JvmName("getCurrentUserOf")
fun getCurrentUser(companion: User.Companion): User? = companion.currentUser
