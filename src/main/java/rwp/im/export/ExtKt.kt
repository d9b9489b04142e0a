/*
 * Looks up the ImService provider through ARouter by ROUTE_SERVICE_IM. get casts to non-null, and
 * getOrNull allows null.
 */
package rwp.im.export

import com.alibaba.android.arouter.launcher.ARouter

fun ImService.Companion.get(): ImService {
    return ARouter.getInstance().build(ROUTE_SERVICE_IM).navigation() as ImService
}

fun ImService.Companion.getOrNull(): ImService? {
    return ARouter.getInstance().build(ROUTE_SERVICE_IM).navigation() as ImService?
}
