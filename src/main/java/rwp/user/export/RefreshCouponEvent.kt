// 余额不足且有赠金券可用，显示赠金提示

package rwp.user.export

class RefreshCouponEvent
