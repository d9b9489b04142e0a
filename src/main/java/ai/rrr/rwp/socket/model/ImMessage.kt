/*
 * Top-level integer codes for chat message kinds, customer-service agent kinds and message
 * direction.
 */
package ai.rrr.rwp.socket.model

const val IM_MSG_TYPE_OFFLINE = 3//离线信息
const val IM_MSG_TYPE_IMG = 2//图片
const val IM_MSG_TYPE_TEXT = 1//文本

const val IM_KF_TYPE_CUSTOMER_SERVICE_RECHARGE = 1//充值客服

const val IM_KF_TYPE_CUSTOMER_SERVICE_COMMON = 0//普通客服

const val IM_ORIENTATION_CUSTOM_SEND = 0 //消息方向
const val IM_ORIENTATION_CUSTOM_RECEIVE = 1  //消息方向
