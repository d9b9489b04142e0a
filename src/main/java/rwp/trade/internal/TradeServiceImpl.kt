/*
 * Implements TradeService and is found by ARouter through its route path. showEditOrder opens a
 * ProfitAndLossDialog for the given order.
 */
package rwp.trade.internal

import ai.rrr.rwp.socket.model.Order

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route

import rwp.trade.export.ROUTE_SERVICE_TRADE
import rwp.trade.export.TradeService
import rwp.trade.internal.widget.ProfitAndLossDialog

/**
 * 交易服务实现
 */
@Route(path = ROUTE_SERVICE_TRADE)
class TradeServiceImpl : TradeService {

    override fun init(context: Context?) {

    }

    /**
     * Builds and shows a new dialog on each call, with the given context.
     */
    override fun showEditOrder(context: Context, order: Order) {
        ProfitAndLossDialog(context, order).show()
    }
}
