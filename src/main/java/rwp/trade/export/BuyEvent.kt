package rwp.trade.export

import ai.rrr.rwp.socket.model.Order

//交易返回的订单
class BuyEvent(val order: Order?)
