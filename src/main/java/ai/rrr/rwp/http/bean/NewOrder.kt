/*
 * Holds a page of order rows as a count string plus NewOrderItem entries, and toOrderList turns
 * those rows into socket-layer Order objects, rescaling only the leverage and the coupon amount.
 */
package ai.rrr.rwp.http.bean

import ai.rrr.rwp.socket.model.Order

/**
 * Only list feeds the conversion; count is not read by toOrderList.
 */
data class NewOrder(val count: String, val list: List<NewOrderItem>) {
    /**
     * Converts each NewOrderItem into an Order in list order; an empty list yields an empty result.
     */
    fun toOrderList(): ArrayList<Order> {
        val orders = ArrayList<Order>()
        list.forEach {
            // lever_e2 is divided by 100 (500 becomes 5.0) and coupon_amount is multiplied by 100
            // (1.5 becomes 150.0); the other e2 prices keep their scaled units, and force_price_e2
            // is passed both as a positional string and as its named field.
            val order = Order(
                it.open_time.toInt(),
                it.lever_e2.toDouble() / 100.0,
                it.open_price_e2.toDouble(),
                it.open_amount_e2.toDouble(),
                it.open_fee_e2.toDouble(),
                it.sp_price_e2.toDouble(),
                it.sl_price_e2.toDouble(),
                it.coupon_amount * 100.0,
                it.id,
                it.balance_e2,
                it.fee_e6.toInt(),
                it.coupon_type,
                it.coupon_nums,
                "",
                it.bs_flag,
                it.open_new_price_id,
                it.sp_ratio_e2,
                it.sl_ratio_e2,
                it.force_price_e2.toString(),
                it.remark,
                "",
                "",
                "",
                "",
                "",
                currency_id = it.currency_id,
                profit = it.profit,
                rate = it.rate,
                order_rate_e2 = it.order_rate_e2,
                contract_e2 = it.contract_e2,
                contract_pl_e2 = it.contract_pl_e2,
                closeType = it.close_type,
                closePrice_e2 = it.close_price_e2,
                nowMoney = null,
                force_price_e2 = it.force_price_e2,
                fund_rate_e6 = it.fund_rate_e6,
                is_append_bail = it.is_append_bail,
                insurance_fund_e2 = it.insurance_fund_e2
            )
            orders.add(order)
        }
        return orders
    }
}
