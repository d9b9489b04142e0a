/*
 * Holds the ARouter paths for the IM module and the integer page codes for IM screens. It also
 * holds the Bundle keys that carry a fragment's page and event name.
 */
package rwp.im.export

const val ROUTE_IM_FRAGMENT_INDEX = "/im/fragment_index"
const val ROUTE_IM_MAIN = "/im/im"
const val ROUTE_SERVICE_IM = "/im/service"

const val IM_PAGE_OTHER = 0

const val IM_PAGE_RECHARGE_INDEX = 1

const val IM_PAGE_RECHARGE_COIN_INDEX = 2


const val IM_PAGE_FUND_HISTORY = 3


const val IM_PAGE_TRADE_HISTORY = 4

const val IM_PAGE_PROFILE = 5


const val IM_PAGE_WITHDRAW_INDEX = 6

const val IM_PAGE_WITHDRAW_COIN_INDEX = 7

const val IM_PAGE_RECHARGE_PROCESS = 8


const val IM_PAGE_BROKER = 9

const val EXTRA_PAGE = "page"
const val EXTRA_EVENTNAME = "eventName"
