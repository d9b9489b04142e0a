package ai.rrr.rwp.http.bean

/**
 * One order in NewOrder.list. The fields carry ContractOrder's names and types, with the same
 * defaults, so the JSON order object maps onto both. Amounts and prices keep their _e2/_e6 scaling
 * as received; NewOrder.toOrderList does the conversion into Order.
 */
data class NewOrderItem(
    val balance_e2: String,
    val bs_flag: String,
    val close_price_e2: String,
    val close_type: String,
    val coupon_amount: Double,
    val coupon_nums: String,
    val coupon_type: String,
    val fee_e6: String,
    val id: String,
    val lever_e2: String,
    val open_amount_e2: String,
    val open_fee_e2: String,
    val open_new_price_id: String,
    val open_price_e2: String,
    val open_time: String,
    val profit: String,
    val remark: String,
    val sl_price_e2: String,
    val sl_ratio_e2: String,
    val sp_price_e2: String,
    val sp_ratio_e2: String,
    val rate: String? = null,
    val order_rate_e2: String? = null,
    val contract_e2: String? = null,
    val contract_pl_e2: String? = null,
    var currency_id: String? = null,
    var force_price_e2: Double? = null,
    var fund_rate_e6: Int? = null,
    var is_append_bail: Int = 0,
    val insurance_fund_e2: Double
)
