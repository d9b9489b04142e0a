/*
 * Serializable, mutable request describing the device; system defaults to "android" and model is
 * read from Build.MODEL when an instance is created.
 */
package ai.rrr.rwp.http.bean

import android.os.Build
import java.io.Serializable

class BindingPushMappingReq : Serializable {

    //设备id
    var deviceToken: String? = null
    /**
     * Starts null and has no default, so callers must set it.
     */
    var imei: String? = null
    //android版本
    var deviceSystemVersion: String? = null
    //app版本
    var appVersion: String? = null
    //系统
    var deviceSystem: String = "android"
    //IDFA
    var idfa: String = ""
    //手机型号
    var deviceModel: String = Build.MODEL
    //手机品牌
    var deviceBrand: String = ""
}
