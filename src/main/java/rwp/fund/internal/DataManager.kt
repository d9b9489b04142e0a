/*
 * Holds the last known account and position list as shared mutable state, read by AssetsManager;
 * clear resets both.
 */
package rwp.fund.internal

import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.Order
import java.util.ArrayList

internal object DataManager {
    // 资金账号
    var account: Account? = null
    // 仓位列表
    var orders: ArrayList<Order>? = null

    fun clear() {
        account = null
        orders = null
    }
}
