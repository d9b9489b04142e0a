/*
 * Shared constants for the account module: ARouter paths for its screens, integer codes for
 * real-name verification states, SMS timing values in milliseconds, and intent extra keys. Screens
 * register under these paths, so a path change must keep every caller in step.
 */
package rwp.account.export

const val ROUTE_ACCOUNT_REGISTER_PHONE = "/account/register_phone"
const val ROUTE_ACCOUNT_REGISTER_EMAIL = "/account/register_email"
const val ROUTE_ACCOUNT_RECOVERY = "/account/recovery"
const val ROUTE_ACCOUNT_CHANGE_PWD = "/account/change_pwd"
const val ROUTE_ACCOUNT_REALNAME = "/account/realname"
const val ROUTE_ACCOUNT_SET_NICKNAME = "/account/set_nickname"
const val ROUTE_ACCOUNT_COUNTRY_CODE = "/account/country_code"
const val ROUTE_ACCOUNT_REALNAME_RESULT = "/account/realname_result"

const val REALNAME_UNVERIFIED = 0 // 未实名
const val REALNAME_VERIFYING = 1 // 实名审核中
const val REALNAME_SUCCESS = 2 // 已实名
const val REALNAME_VERIFYING_HUI = 3
const val REALNAME_CHECK_FAIL = -1 // 实名认证失败

/**
 * Divided by the 1000 ms interval below, this total gives 60 one-second steps.
 */
const val SMS_DEFAULT_COUNT = 60000L
const val SMS_DEFAULT_INTERVAL = 1000L

const val EXTRA_JUMP_TO_MAIN = "EXTRA_JUMP_TO_MAIN"
const val EXTRA_SCHEME_URI = "scheme_uri"
