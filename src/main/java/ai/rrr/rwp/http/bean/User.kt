/*
 * Holds a user's session (uid, token, trade flag) and profile, and derives display values from
 * them; rand and tradeToken sit outside the constructor, so equals, hashCode, toString and copy
 * ignore them.
 */
package ai.rrr.rwp.http.bean

import android.text.TextUtils
import java.net.URLEncoder

data class User(
    var uid: String? = "",
    var token: String? = "",
    //是否交易
    var isTrans: Boolean = false,
    var user: UserInfo
) {

    companion object

    /** Returned by registration; the trade token is made from it. */
    var rand: String? = null

    /** MD5 of rand followed by the encrypted password, set when the user registers. */
    var tradeToken: String? = null

    /**
     * Keeps characters 0–2 and from index 7 on, starring the rest: "13812345678" becomes
     * "138****5678"; shorter values pass through unmasked, and a null mobile gives "".
     */
    fun getPhoneStar(): String? {
        var phone = user.mobile ?: ""
        if (!TextUtils.isEmpty(phone) && phone.length >= 11) {
            try {

                val startStr = phone.substring(0, 3)
                val endStr = phone.substring(7, phone.length)
                phone = "$startStr****$endStr"
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                phone = ""
            }
        }
        return phone

    }

    /**
     * Null and empty both count as not bound.
     */
    fun isBindPhone(): Boolean = !TextUtils.isEmpty(user.mobile)
    fun isBindEmail(): Boolean = !TextUtils.isEmpty(user.email)
    fun getEncodeToken(): String = URLEncoder.encode(token, "utf-8")

    /**
     * Not a data class, so User equality compares this by reference.
     */
    class UserInfo(
        var name: String? = "",
        var nickname: String? = "",
        var mobile: String? = "",
        var email: String? = "",
        var kyc_status: Int = 0,
        var has_pwd: Boolean = false,
        var head_img: String? = ""
    )
}
