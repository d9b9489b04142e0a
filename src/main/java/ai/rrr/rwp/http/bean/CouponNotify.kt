/*
 * Notification data with privately set fields; isShow starts false and has no setter.
 */
package ai.rrr.rwp.http.bean

class CouponNotify {
    var count: String? = null
        private set
    var type: String? = null
        private set
    var url: String? = null
        private set
    val isShow: Boolean? = false
}
