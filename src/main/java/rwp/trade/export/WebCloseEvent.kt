package rwp.trade.export

//关闭
class WebCloseEvent
