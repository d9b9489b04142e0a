/*
 * Serializable trade record whose fields are mostly nullable strings, with some numeric fields
 * that have no default and so must always be passed; member functions and extension properties
 * derive net profit, coupon and long/short checks, and a leveraged amount from those fields.
 */
package ai.rrr.rwp.http.bean

import ai.rrr.rwp.socket.util.angle2yuan
import java.io.Serializable
import java.math.BigDecimal

class TradeModel (
            val id: String? = null,val uid: String? = null,val balance_e2: String? = null,val fee_e6: String? = null
            ,val open_amount_e2: String? = null,val open_fee_e2: Double
            ,val coupon_type: String? = null,val coupon_amount_e2: String? = null,val coupon_nums: String? = null,val contract_id: String? = null
            ,val bs_flag: String? = null,val open_price_e2:String? = null,val open_new_price_id: String? = null,val open_time: String? = null,val lever: Double
            ,val lever_e2:Double,val sp_ratio_e2: String? = null,val sp_price_e2: String? = null,val sl_ratio_e2: String? = null,val sl_price_e2: String? = null
            ,val force_price_e2: String? = null,val close_type: Int,val grants_fee_e2:Int,val close_price_e2: String? = null,val close_time: String? = null
            ,val pl_e2: String? = null,val close_new_price_id: String? = null,val remark: Any? = null,val update_time: String? = null,val balance: String? = null
            ,val open_amount: String? = null,val open_fee: String? = null, val coupon_amount: String? = null,val open_price: String? = null,val sp_ratio: String? = null
            ,val sp_price: String? = null,val sl_ratio: String? = null,val sl_price:String? = null,val force_price: String? = null,val close_price: String? = null
            ,val rate: String? = null,val order_rate_e2: String? = null,val contract_e2: String? = null,val currency_id: String? = null
            ,val contract_pl_e2: Double,val pl: Double,val fee_waiver_e2: Double
         ): Serializable {

    // Fee is subtracted from pl directly, e.g. pl 50.0 and open_fee_e2 2.0 give 48.0.
    fun getRealPl(): Double = pl - open_fee_e2

    // Plain string match, so a null or unknown coupon_type makes both this and isCouponBuy false.
    fun isCashBuy(): Boolean = coupon_type == "1"

    fun isCouponBuy(): Boolean = coupon_type == "2"
}

const val CLOSE_TYPE_HAND = 4
const val CLOSE_TYPE_TAKE_PROFIT = 5
const val CLOSE_TYPE_STOP_LOSS = 6
const val CLOSE_TYPE_FORCE_CLOSE = 7
const val CLOSE_TYPE_COUPON_EXPIRED = 8
const val CREATE_HAND = 3

/**
 * Compares against the text "2", so "02" or null is not long.
 */
val TradeModel.isLongOrder get() = bs_flag == 2.toString()

/**
 * Kotlin's BigDecimal division keeps the left side's scale with HALF_EVEN rounding, e.g. (1000 −
 * 10) × 5 = 4950 has scale 0, so the quotient is a whole number.
 */
val TradeModel.amount: BigDecimal
    get() = (BigDecimal(open_amount_e2).subtract(BigDecimal(open_fee_e2))) * BigDecimal(lever) / angle2yuan(open_price_e2)
