/*
 * Holds the path strings for the tradeplan routes as compile-time constants, all under the
 * "/tradeplan" prefix, so other code can name a destination without repeating the literal.
 */
package rwp.tradeplan.export

const val ROUTE_TRADEPLAN_FRAGMENT_INDEX = "/tradeplan/index"

const val ROUTE_STAR_HOLD_ORDER = "/tradeplan/star_hold_order"

const val ROUTE_STAR_CLOSED_ORDER = "/tradeplan/star_closed_order"

const val ROUTE_FOLLOW_RULE = "/tradeplan/follow_rule"

const val ROUTE_TRADE_RECORD = "/tradeplan/trade_record"

const val ROUTE_TRADEPLAN_STARPLAN_DETAIL = "/tradeplan/starplan_detail"

const val ROUTE_FOLLOWTRADE_PROFIT_DETAIL = "/tradeplan/followtrade_profit_detail"
