package rwp.tradeplan.export

//跟单成功
class FollowOrderSuccessEvent
