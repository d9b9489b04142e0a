/*
 * Resolves FundService through ARouter at ROUTE_SERVICE_FUND; the cast throws if navigation
 * returns null or another type.
 */
package rwp.fund.export

import com.alibaba.android.arouter.launcher.ARouter

fun FundService.Companion.get(): FundService {
    return ARouter.getInstance().build(ROUTE_SERVICE_FUND).navigation() as FundService
}
