package rwp.trade.export

import ai.rrr.rwp.socket.model.Order

//返回的订单
class UpdateOrderEvent(val order: Order)
