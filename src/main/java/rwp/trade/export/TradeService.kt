/*
 * ARouter provider for trade actions. The empty companion gives Ext.kt a target for get().
 */
package rwp.trade.export

import ai.rrr.rwp.socket.model.Order

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface TradeService : IProvider {
    fun showEditOrder(context: Context, order: Order)

    companion object
}
