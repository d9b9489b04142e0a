/*
 * Keeps one app-wide socket client that carries a typed request API. init stores the application
 * context and SocketConfig and registers a connectivity receiver, and it must run before the
 * client is used. Each successful socket auth runs the registered callbacks, then requests a
 * snapshot and clears the cache. It then fetches product info and rates again through api. The
 * callback list is the state shared by registerAuthSuccessCallback, unregisterAuthSuccessCallback
 * and onAuthSuccess, and each access to it is guarded by locking the list itself.
 */
package ai.rrr.rwp.socket

import ai.rrr.rwp.socket.internal.NetWorkStateReceiver
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.internal.RwpSocketClient
import ai.rrr.rwp.socket.util.SchedulerInvocationHandler

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

import bizsocket.base.JSONRequestConverter
import bizsocket.base.JSONResponseConverter
import bizsocket.core.ResponseHandler
import bizsocket.rx2.BizSocketRxSupport
import bizsocket.tcp.Request

import java.lang.reflect.Proxy

import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object TradeClient : RwpSocketClient() {

    /**
     * Makes init run once. A second call returns before it changes the config or registers a
     * second receiver.
     */
    private var initialized = false

    private val authSuccessCallbacks = ArrayList<() -> Unit>()

    /**
     * Built from this client with JSON converters. The result is then wrapped in a dynamic proxy,
     * so every RwpService call first goes through SchedulerInvocationHandler.
     */
    val api: RwpService =
        BizSocketRxSupport.Builder()
            .bizSocket(this)
            .requestConverter(JSONRequestConverter())
            .responseConverter(JSONResponseConverter())
            .build()
            .create<RwpService>(
                RwpService::class.java
            ).let {
            Proxy.newProxyInstance(
                RwpService::class.java.classLoader,
                arrayOf(RwpService::class.java),
                SchedulerInvocationHandler(it)
            ) as RwpService
        }


    fun init(context: Context, socketConfig: SocketConfig) {
        if (initialized) return
        initialized = true

        // Keeps the application context, not the caller's, because a static object outlives any
        // one Activity.
        setContext(context.applicationContext)

        configuration = socketConfig

        // net work change observer

        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.applicationContext.registerReceiver(NetWorkStateReceiver(), intentFilter)

    }

    /**
     * Passes the command's numeric value and uses tag as the owner, so LifecycleCallback can later
     * unsubscribe it with the same tag.
     */
    fun registerNotify(tag: Any, command: RwpCmd, notifyHandler: ResponseHandler) {
        subscribe(tag, command.value, notifyHandler)
    }

    override fun onAuthSuccess(response: JSONObject) {
        super.onAuthSuccess(response)

        // Copies the list while holding the lock and runs the callbacks after releasing it. A
        // callback can then unregister itself without changing the list during iteration. An empty
        // list yields null, and nothing runs.
        synchronized(authSuccessCallbacks) {
            if (authSuccessCallbacks.size > 0)
                authSuccessCallbacks.toTypedArray()
            else
                null
        }
            ?.forEach { it() }

        // 初始化订阅
        request(
            Request.Builder()
                .tag(this)
                .command(RwpCmd.GET_SNAPSHOT.value)
                .utf8body(
                    JSONObject()
                        .put("symbol", "btc")
                        .toString()
                )
                .build(),
            null
        )

        // Cleared before the two fetches below, which refill it. retry(10) resubscribes up to 10
        // times after errors. subscribeBy with defaults ignores the final error.
        cacheManager.removeAllCache()
        api.queryProductInfo()
            .retry(10)
            .subscribeBy()
        api.getRate()
            .retry(10)
            .subscribeBy()
    }

    /**
     * callback is invoked each time the socket auth succeeds
     *
     */
    fun registerAuthSuccessCallback(block: () -> Unit) {
        synchronized(authSuccessCallbacks) {
            authSuccessCallbacks.add(block)
        }
    }

    /**
     * Removal matches by equals, which for a lambda means the same instance that was registered.
     */
    fun unregisterAuthSuccessCallback(block: () -> Unit) {
        synchronized(authSuccessCallbacks) {
            authSuccessCallbacks.remove(block)
        }
    }
}
