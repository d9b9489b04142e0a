/*
 * Holds one contract order record as a plain value with no logic of its own. Most prices, amounts
 * and ratios appear twice: once as a Double and once as a String under the same name plus an "_e2"
 * or "_e6" suffix. The code here never converts between the two forms, so they must be kept in
 * step by whoever fills them. The extension below reads only bs_flag to decide direction.
 */
package ai.rrr.rwp.http.bean

/**
 * Being a data class, equals, hashCode, copy and toString use every constructor property. Since
 * insurance_fund_e2 is last and has no default, any call that skips the defaulted fields before it
 * must use named arguments. The four var fields can change after construction, and those changes
 * alter equals and hashCode, so an order should not be mutated while it sits in a hash-based set
 * or is used as a map key.
 */
public data class ContractOrder(val balance : Double,
                            val balance_e2 : String,
                            val bs_flag : String,
                            val close_new_price_id : String,
                            val close_price : Double,
                            val close_price_e2 : String,
                            val close_time : String,
                            val close_type : String,
                            val contract_id : String,
                            val coupon_amount : Double,
                            val coupon_amount_e2 : String,
                            val coupon_nums : String,
                            val coupon_type : String,
                            val fee_e6 : String,
                            val force_price : Double,
                            val id : String,
                            val lever : String,
                            val lever_e2 : String,
                            val open_amount : Double,
                            val open_amount_e2 : String,
                            val open_fee : Double,
                            val open_fee_e2 : String,
                            val open_new_price_id : String,
                            val open_price : Double,
                            val open_price_e2 : String,
                            val open_time : String,
                            val pl : Double,
                            val pl_e2 : String,
                            val profit : String,
                            val remark : String,
                            val sl_price : Double,
                            val sl_price_e2 : String,
                            val sl_ratio : Double,
                            val sl_ratio_e2 : String,
                            val sp_price : Double,
                            val sp_price_e2 : String,
                            val sp_ratio : Double,
                            val sp_ratio_e2 : String,
                            val uid : String,
                            val update_time : String,
                            val rate : String? = null,
                            val order_rate_e2 : String? = null,
                            val contract_e2 : String? = null,
                            val contract_pl_e2 : String? = null,
                            var currency_id : String? = null,
                            var force_price_e2 : Double? = null,
                            var fund_rate_e6 : Int? = null,
                            var is_append_bail : Int = 0,
                            val insurance_fund_e2 : Double
)

/**
 * Only bs_flag "2" counts as long, as for NewOrderItem and TradeModel.
 */
fun ContractOrder.isLongOrder(): Boolean = bs_flag == "2"
