@file:JvmName("OtcBuyOrSellOrderKt")

package ai.rrr.rwp.socket.model

const val Recharge_STATUS_CREATED = 1//已创建
const val Recharge_STATUS_PAIED_WAIT_CONFIRM = 2//已支付
const val Recharge_STATUS_SUCCESS = 3//充值成功
/**
 * Recharge cancel and withdrawal failure share -99, so a status only has meaning once you know
 * whether the flow is a recharge or a withdrawal.
 */
const val Recharge_STATUS_USER_CANCEL = -99//用户取消充值
const val OutMoney_STATUS_Failed = -99 //提现失败
const val OutMoney_STATUS_Check_Failed = -3 //已拒绝
const val OutMoney_STATUS_Checking = -2 //待确认
const val OutMoney_STATUS_Check_Ok = -1 //待打币
const val OutMoney_STATUS_SUCCESS = 99 //打币成功
/**
 * Same value as OutMoney_STATUS_Check_Ok.
 */
const val FUND_FLOW_STATUS_PASS_AUDIT = -1 //通过审核
