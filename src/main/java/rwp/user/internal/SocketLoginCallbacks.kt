/*
 * Builds the socket handshake JSON for a guest or a logged-in user, drops any current connection
 * and opens a new one. getDeviceId returns a fixed value when phone-state permission is granted;
 * otherwise it returns a random UUID that is stored on first use.
 */
package rwp.user.internal

import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient

import android.Manifest
import android.text.TextUtils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.orhanobut.hawk.Hawk

import java.util.UUID

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 连接行情服务器
 */
fun connectSocket(user: User?) {
    LogUtils.d("AccountCallbacks", "connectSocket: $user")
    val json = JSONObject()
    val deviceId = "111"
    json.put("deviceid", deviceId)
    json.put("clienttype", 2)
    json.put("clientversion", AppUtils.getAppVersionName())
    // A null user sends visit 1 with a username; otherwise it sends visit 0, the current epoch
    // millis and the user's token.
    if (user == null) {
        json.put("visit", 1)
        json.put("username", deviceId) //游客用户以设备 id 作为 username
    } else {
        json.put("visit", 0)
        val time = System.currentTimeMillis()
        json.put("time", time)
        json.put("token", user.token)
    }
    // Disconnecting first means each call replaces the existing connection, and connection errors
    // are only logged.
    TradeClient.disconnect()
    TradeClient.connectAndStartWatch(json).subscribe({}, { LogUtils.e("AccountCallbacks", "connectSocket failed: $it") })
}

fun getDeviceId(): String {
    return if (EasyPermissions.hasPermissions(Utils.getContext(), Manifest.permission.READ_PHONE_STATE)) {
        "2222"
    } else {
        var uuid = Hawk.get<String?>("random_uuid")
        // After the first call stores the UUID, later calls return that same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            Hawk.put("random_uuid", uuid)
        }
        uuid ?: ""
    }
}
