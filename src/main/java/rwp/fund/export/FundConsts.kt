/*
 * Collects the ARouter path strings of the fund module in one place, so callers and annotated
 * targets share the same values; ROUTE_SERVICE_FUND resolves the service, the others name
 * recharge, withdrawal, account binding, result and news destinations.
 */
package rwp.fund.export

//获得资金服务
const val ROUTE_SERVICE_FUND = "/fund/service"

//充值
const val ROUTE_FUND_RECHARGE = "/fund/recharge"
const val ROUTE_FUND_RECHARGE_PAERNER = "/fund/recharge_partner"
const val ROUTE_FUND_RECHARGE_HISTORY = "/fund/recharge_history"
/**
 * Keep this value distinct from ROUTE_FUND_RECHARGE_HISTORY; each path must stay unique or ARouter
 * cannot tell the two targets apart.
 */
const val NEW_ROUTE_FUND_RECHARGE_HISTORY = "/fund/new_recharge_history"


const val ROUTE_FUND_RECHARGE_WAIT_PAY = "/fund/recharge_wait_pay"
const val ROUTE_FUND_RECHARGE_WAIT_CONFIRM = "/fund/recharge_wait_confirm"
const val ROUTE_FUND_RECHARGE_DETAIL = "/fund/recharge_detail"

//提现
const val ROUTE_FUND_WITHDRAW = "/fund/withdraw"
const val ROUTE_FUND_WITHDRAW_PARTNER = "/fund/withdraw_partner"

const val ROUTE_FUND_WITHDRAW_HISTORY = "/fund/withdraw_history"
const val ROUTE_FUND_WITHDRAW_HISTORY_PARTNER = "/fund/withdraw_history_partner"

const val ROUTE_FUND_WITHDRAW_DETAIL = "/fund/withdraw_detail"

const val ROUTE_FUND_BIND_ALIPAY = "/fund/bind_alipay"

const val ROUTE_FUND_BIND_BANKCARD = "/fund/bind_bankcard"


const val ROUTE_FUND_WITHDRAW_RESULT = "/fund/withdraw_result"
const val ROUTE_FUND_RECEIVE_MONEY_CHANNEL = "/fund/receive_money_channel"

//资产资金快讯
const val ROUTE_FASTNEWS_FRAGMENT_INDEX = "/fastNews/index"

//法币交易
const val ROUTE_FUND_FRAGMENT_BROKER_WITHDRAW="/fund/fragment_broker_withdraw"


/**
 * Like the other fund paths, its first segment, fund, is the ARouter group; the fast-news path
 * above is in the fastNews group instead.
 */
const val ROUTE_FUND_OTC_RECHARGE_SUCCESS = "/fund/otc_recharge_success"


const  val ROUTE_FUND_ALIPAY_TRANSFER_DESC = "/fund/alipay_transfer_desc"
