/*
 * Route path strings that ARouter uses to map annotated screens of the broker module. Each path
 * must be unique, and TransferToAccountActivity registers under ROUTE_BROKER_TRANSFER_TO_ACCOUNT.
 */
package rwp.broker.export

const val ROUTE_BROKER_FRAGMENT_INDEX = "/broker/index"

const val ROUTE_BROKER_MAIN = "/broker/main"

// 好友规则，战绩
const val ROUTE_BROKER_FRIENDS = "/broker/friends"

// 返佣、提现
const val ROUTE_BROKER_CASH_TASK = "/broker/cash_task"

// 返佣详情
const val ROUTE_BROKER_REBATE_DETAIL = "/broker/rebate_detail"

// 返佣提现到账号
const val ROUTE_BROKER_TRANSFER_TO_ACCOUNT = "/broker/transfer_to_account"

// 返佣报表
const val ROUTE_BROKER_REBATE_REPORT = "/broker/rebate_report"

// 提现记录
const val ROUTE_BROKER_WITHDRAW_HISTORY = "/broker/agent_withdraw_history"
