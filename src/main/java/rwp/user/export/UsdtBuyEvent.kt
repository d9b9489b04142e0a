// USDT 下单成功，余额需要重新获取

package rwp.user.export

class UsdtBuyEvent
