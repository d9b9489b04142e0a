package com.alibaba.android.arouter.routes;

import ai.rrr.rwp.utils.DegradeServiceImpl;
import ai.rrr.rwp.utils.PathReplaceServiceImpl;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for the xxx group. It holds the two services the ARouter runtime itself looks up by
 * interface (through ARouter$$Providers$$app): the degrade service for routes that are not found and
 * the path replace service that maps old paths to their groups.
 */
public class ARouter$$Group$$xxx implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/xxx/degrade_service", RouteMeta.build(RouteType.PROVIDER, DegradeServiceImpl.class, "/xxx/degrade_service", "xxx", null, -1, -2147483648));
    atlas.put("/xxx/xxx", RouteMeta.build(RouteType.PROVIDER, PathReplaceServiceImpl.class, "/xxx/xxx", "xxx", null, -1, -2147483648));
  }
}
