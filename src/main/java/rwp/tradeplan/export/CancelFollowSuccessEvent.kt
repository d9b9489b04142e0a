package rwp.tradeplan.export

//取消跟单成功
class CancelFollowSuccessEvent
