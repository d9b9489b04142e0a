package com.alibaba.android.arouter.routes;

import ai.rrr.rwp.utils.DegradeServiceImpl;
import ai.rrr.rwp.utils.PathReplaceServiceImpl;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

import rwp.fund.internal.FundServiceImpl;
import rwp.im.ImServiceImpl;
import rwp.trade.internal.TradeServiceImpl;
import rwp.user.internal.UserServiceImpl;

/**
 * Provider index of the app: the full name of each service interface maps to the route of its
 * implementation, so navigation(SomeService.class) finds it. The ARouter runtime itself asks for
 * DegradeService and PathReplaceService this way. Path and group must match the entry in the
 * group's table, because the lookup goes on by path from here.
 */
public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.alibaba.android.arouter.facade.service.DegradeService", RouteMeta.build(RouteType.PROVIDER, DegradeServiceImpl.class, "/xxx/degrade_service", "xxx", null, -1, -2147483648));
    providers.put("com.alibaba.android.arouter.facade.service.PathReplaceService", RouteMeta.build(RouteType.PROVIDER, PathReplaceServiceImpl.class, "/xxx/xxx", "xxx", null, -1, -2147483648));
    providers.put("rwp.fund.export.FundService", RouteMeta.build(RouteType.PROVIDER, FundServiceImpl.class, "/fund/service", "fund", null, -1, -2147483648));
    providers.put("rwp.im.export.ImService", RouteMeta.build(RouteType.PROVIDER, ImServiceImpl.class, "/im/service", "im", null, -1, -2147483648));
    providers.put("rwp.trade.export.TradeService", RouteMeta.build(RouteType.PROVIDER, TradeServiceImpl.class, "/trade/service", "trade", null, -1, -2147483648));
    providers.put("rwp.user.export.UserService", RouteMeta.build(RouteType.PROVIDER, UserServiceImpl.class, "/user/service", "user", null, -1, -2147483648));
  }
}
