/*
 * Another session shape with everything nullable; its profile keeps kyc_status as a string and
 * adds two id image fields.
 */
package ai.rrr.rwp.http.bean

data class UserConfig(
    var token: String? = null,
    var uid: String? = null,
    var user: UserInfo? = null
) {
    class UserInfo(
        var email: String? = null,
        var head_img: String? = null,
        var id_img1: String? = null,
        var id_img2: String? = null,
        var kyc_status: String? = null,
        var mobile: String? = null,
        var name: String? = null,
        var nickname: String? = null
    )
}
