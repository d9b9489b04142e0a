/*
 * Holds path strings for the profile screens, each beginning with "/profile/", and one preference
 * key name. Each comment in Chinese names the screen that follows it. The paths must stay unique
 * and must match whatever registers them.
 */
package rwp.profile.export

// 个人中心主页面
const val  ROUTE_PROFILE_FRAGMENT_INDEX                = "/profile/index"

//设置
const val ROUTE_PROFILE_SETTING = "/profile/setting"

// 修改密码 验证旧密码
const val ROUTE_PROFILE_EDITPASSWORD_OLD = "/profile/editpasswordold"

// 修改密码 设置密码
const val ROUTE_PROFILE_EDITPASSWORD = "/profile/editpassword"

// 设置密码
const val ROUTE_PROFILE_SETPASSWORD = "/profile/setpassword"

//客户服务界面
const val ROUTE_PROFILE_CUSTOMER_SERVICE = "/profile/customer_service"

//分享
const val ROUTE_PROFILE_SHARE = "/profile/share"

//消息中心
const val ROUTE_PROFILE_MESSAGE_CENTER   = "/profile/message_center"

//常见问题
const val ROUTE_PROFILE_COMMON_QUESTION   = "/profile/common_question"

/**
 * Path with no comment, for the profit and loss setting screen.
 */
const val ROUTE_PROFILE_PROFIT_LOSS_SETTING = "/profile/profit_loss_setting"

const val ROUTE_PROFILE_BINDPHONE = "/profile/bindphone"

/**
 * The key's value equals the constant's own name.
 */
const val SP_KEY_QUOTE_WIDGET = "SP_KEY_QUOTE_WIDGET"
