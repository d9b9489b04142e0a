/*
 * Coupon record whose fields all start null and have private setters, so outside code can read
 * them but only this class can assign them.
 */
package ai.rrr.rwp.http.bean

class CouponModel {

    var id: String? = null
        private set
    var uid: String? = null
        private set
    var c_id: String? = null
        private set
    var c_title: String? = null
        private set
    /**
     * Kept apart from coupon_amount below; nothing here derives one from the other.
     */
    var coupon_amount_e2: Double? = null
        private set
    var lever: String? = null
        private set
    var start_time: String? = null
        private set
    var end_time: String? = null
        private set
    var state: String? = null
        private set
    var create_time: String? = null
        private set
    var remark: String? = null
        private set
    var update_time: String? = null
        private set
    var coupon_amount: Double? = null
        private set
}
