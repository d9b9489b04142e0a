/*
 * Binds the logged-in user to this device's push token on the server, choosing the channel by ROM:
 * Xiaomi MiPush on MIUI, Huawei HMS on EMUI and Getui otherwise. Login and logout run the same
 * rebinding, because pushLoginCallback simply delegates to pushLogoutCallback. Every channel ends
 * in bindUserAndDeviceMappingForPush, which fills the request with a device id from getDeviceId:
 * the IMEI when it can be read, else a stored random UUID. On EMUI this path only requests a
 * token, while bindHuaweiPush binds a token passed to it.
 */
package ai.rrr.rwp.apn

import ai.rrr.rwp.App
import ai.rrr.rwp.apn.huawei.agent.HMSAgent
import ai.rrr.rwp.apn.huawei.agent.push.handler.GetTokenHandler
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BindingPushMappingReq
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.utils.Rom
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.Utils
import com.igexin.sdk.PushManager
import com.orhanobut.hawk.Hawk
import com.xiaomi.mipush.sdk.MiPushClient
import io.reactivex.Flowable
import java.util.UUID
import org.json.JSONObject
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.getCurrentUser

/**
 * Ignores the User argument and rebinds exactly as on logout, using whatever session UserService
 * holds at that moment.
 */
val pushLoginCallback: (User) -> Unit = {
    pushLogoutCallback()
}

val pushLogoutCallback: () -> Unit = {
    if (Rom.isMiui()) {
        bindMiPush()
    } else if (Rom.isEmui()) {
        // Only the result code is logged here; the token itself is not bound in this handler.
        HMSAgent.Push.getToken(object : GetTokenHandler {
            override fun onResult(rtnCode: Int) {
                Log.d(PushModule.TAG, "get token: end code=$rtnCode")
            }
        })
    } else {
        bindGeTuiPush()
    }
}

fun bindMiPush() {
    val regId = MiPushClient.getRegId(Utils.getContext())
    LogUtils.d(PushModule.TAG, "bindMiPush regId: ${regId}")
    bindUserAndDeviceMappingForPush(regId, "miui")
}

fun bindHuaweiPush(token: String) {
    LogUtils.d(PushModule.TAG, "bindHuaweiPush token: ${token}")
    bindUserAndDeviceMappingForPush(token, "huawei")
}

fun bindGeTuiPush() {
    val clientId = PushManager.getInstance().getClientid(App.context)
    LogUtils.d(PushModule.TAG, "bindGeTuiPush clientId: ${clientId}")
    bindUserAndDeviceMappingForPush(clientId)
}

/**
 * device_brand defaults to "getui", so the Getui caller passes only the client id.
 */
fun bindUserAndDeviceMappingForPush(cid: String?, device_brand: String = "getui") {
    // 当前已登录的用户
    val user = User.getCurrentUser()
    // A null or empty id, for example before the SDK has registered, sends no request at all.
    if (!TextUtils.isEmpty(cid)) {
        val req = BindingPushMappingReq()
        req.deviceToken = cid
        req.imei = getDeviceId()
        req.deviceSystemVersion = Build.VERSION.RELEASE
        req.appVersion = AppUtils.getAppVersionName()
        req.deviceBrand = device_brand

        val flowable: Flowable<JSONObject> = RetrofitManager.model.bindPushMapping(req)
                .takeWhile {
                    UserService.get().token == user?.token
                }

        // The request is made only through this subscription; its JSON result is not used here.
        flowable.subscribeBy()
    }
}

fun getDeviceId(): String? {
    // Any exception while reading the IMEI, such as a missing permission, yields null and falls
    // through to the UUID.
    return try {
        PhoneUtils.getIMEI()
    } catch (t: Throwable) {
        null
    }.let {
        if (!TextUtils.isEmpty(it)) {
            it
        } else {
            // The UUID is stored under "random_uuid" so later calls reuse the same value; an empty
            // stored value is treated as absent and replaced.
            Hawk.get<String>("random_uuid")?.takeIf { savedUUID -> !TextUtils.isEmpty(savedUUID) } ?: run {
                val randomUUID = UUID.randomUUID().toString()
                Hawk.put("random_uuid", randomUUID)
                randomUUID
            }
        }
    }
}
