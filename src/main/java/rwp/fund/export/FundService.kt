/*
 * Defines the ARouter-provided fund service: nullable cached account and orders, plus adding and
 * removing position listeners; the empty companion lets extensions like get attach.
 */
package rwp.fund.export

import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.Order

import com.alibaba.android.arouter.facade.template.IProvider

import java.util.ArrayList

interface FundService : IProvider {
    val cachedAccount: Account?
    val cachedOrders: ArrayList<Order>?
    fun registerOnPositionsListener(listener: OnPositionsListener)
    fun unregisterOnPositionsListener(listener: OnPositionsListener)


    companion object
}
