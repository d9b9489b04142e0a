/*
 * Builds and caches the app's Retrofit services. Both services share one lazily created
 * OkHttpClient. Its first interceptor adds token, channel, version, OS, device and model headers
 * to every request, and it reads the token through the property below. Each service is built on
 * first access from a base URL stored in ConfigCenter, then wrapped in a dynamic proxy whose
 * handler receives every call.
 */
package ai.rrr.rwp.http

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.meituan.android.walle.WalleChannelReader
import com.orhanobut.hawk.Hawk
import ai.rrr.rwp.base.utils.ConfigCenter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

//网络框架
object RetrofitManager {

    /**
     * Hawk key that holds the persisted token.
     */
    private const val RETROFIT_MANAGER_TOKEN = "RetrofitManagerToken"

    /**
     * Created on the first createRetrofit call, so Utils must already have a context by then.
     */
    private val client: OkHttpClient by lazy { createOkHttpClient() }

    private fun createTokenInterceptor(): Interceptor {
        // The channel is read once, when the interceptor is built, not on every request; a null or
        // empty channel falls back to "android-test".
        var channel = WalleChannelReader.getChannel(Utils.getContext())
        if (TextUtils.isEmpty(channel)) {
            channel = "android-test"
        }
        val finalChannel = channel
        return Interceptor { chain ->
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()

            // Read once per request through the getter, so after a restart the token stored in
            // Hawk is used; no token header is sent while it is null or empty.
            val currentToken = token
            if (!TextUtils.isEmpty(currentToken)) {
                // The non-empty check above means the value is not null here.
                requestBuilder.addHeader("token", currentToken!!)
            }
            requestBuilder.addHeader("channel", finalChannel)
            requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded")
            requestBuilder.addHeader("version", AppUtils.getAppVersionName())
            requestBuilder.addHeader("os", DeviceInfo.getOSVersion())
            // The device id is looked up again for every request.
            requestBuilder.addHeader("device", DeviceInfo.getDeviceId(Utils.getContext()))
            requestBuilder.addHeader("model", Build.MODEL)
            chain.proceed(requestBuilder.build())
        }
    }

    /**
     * token保存在Hawk中，内存中为空时从Hawk读取
     */
    var token: String? = null
        get() {
            // A null or empty field triggers a Hawk read, so a missing stored token causes a Hawk
            // lookup on every read.
            if (TextUtils.isEmpty(field)) {
                field = Hawk.get(RETROFIT_MANAGER_TOKEN)
            }
            return field
        }
        set(value) {
            field = value
            // Writing through to Hawk keeps the token after the process restarts.
            Hawk.put(RETROFIT_MANAGER_TOKEN, value)
        }


    internal fun createInvocationHandler(realService: Any): InvocationHandler {
        return SchedulerInvocationHandler(realService)

    }

    internal fun createOkHttpClient(): OkHttpClient {
        var loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Interceptors run in the order they are added, so LoggerInterceptor sees the headers the
        // token interceptor added. Connect, read and write timeouts are each 30 seconds.
        var client = OkHttpClient.Builder().addInterceptor(createTokenInterceptor())
            .addInterceptor(
                LoggerInterceptor("okhttp", true)
            ).connectTimeout(
                30, TimeUnit.SECONDS
            ).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build()
        return client
    }

    /**
     * Retrofit tries converter factories in order: String, JSONObject and JSONArray return types
     * get raw converters, and every other type falls through to Gson. The RxJava2 adapter allows
     * Flowable return types.
     */
    internal fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(SwissArmyKnifeGsonConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * The base URL is read from ConfigCenter only at first access, so later config changes do not
     * reach this instance.
     */
    val model: HttpService by lazy {
        createRetrofit(ConfigCenter.getString("base_api")).create(HttpService::class.java).let {
            Proxy.newProxyInstance(HttpService::class.java.classLoader, arrayOf(
                HttpService::class.java
            ), createInvocationHandler(it)) as HttpService
        }
    }

    val trade: TradeService by lazy {
        createRetrofit(ConfigCenter.getString("socket_http_host")).create(TradeService::class.java).let {
            Proxy.newProxyInstance(HttpService::class.java.classLoader, arrayOf(
                TradeService::class.java
            ), createInvocationHandler(it)) as TradeService
        }
    }

}
