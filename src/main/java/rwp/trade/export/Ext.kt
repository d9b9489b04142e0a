/*
 * Adds TradeService.get(), which fetches the implementation registered under ROUTE_SERVICE_TRADE
 * through ARouter.
 */
package rwp.trade.export

import com.alibaba.android.arouter.launcher.ARouter

fun TradeService.Companion.get() = ARouter.getInstance().build(ROUTE_SERVICE_TRADE).navigation() as TradeService
