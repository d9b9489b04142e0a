/*
 * Shared trade constants: two buy-direction codes with their intent extra key, plus ARouter paths
 * for the trade service and its pages.
 */
package rwp.trade.export

/**
 * Long is 2 and short is 1, matching the values stored under EXTRA_BUY_DIR.
 */
const val BUY_DIR_LONG = 2
const val BUY_DIR_SHORT = 1
const val EXTRA_BUY_DIR = "EXTRA_BUY_DIR"

/**
 * TradeServiceImpl is registered under this path, and get() in Ext.kt looks it up here.
 */
const val ROUTE_SERVICE_TRADE = "/trade/service"

const val ROUTE_TRADE_BUY = "/trade/buy"
const val ROUTE_TRADE_FRAGMENT_PLAN = "/trade/fragment_plan"
const val ROUTE_TRADE_ORDER_DETAIL = "/trade/order_detail"
const val ROUTE_TRADE_TRANSACTION_DETAILS = "/trade/transaction_details"
const val ROUTE_TRADE_HISTORY = "/trade/history"

//体验券历史纪录
const val ROUTE_TRADE_COUPONS_HISTORY = "/trade/coupons_history"

const val ROUTE_TRADE_COUPONS = "/trade/coupons"
const val ROUTE_TRADE_PROFIT_AND_LOSS_EDIT = "/trade/profit_and_loss_edit"
//模拟交易
const val ROUTE_TRADE_SIMULATION = "/trade/simulation"
const val ROUTE_TRADE_SIMHISTORY = "/trade/simHistory"

//模拟购买页面
const val ROUTE_TRADE_SIMULATIONBUY = "/trade/simulationBuy"
