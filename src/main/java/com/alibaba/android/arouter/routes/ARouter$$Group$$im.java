/*
 * Fills the route map with the "im" group: one Fragment route, two Activity routes and one
 * PROVIDER route for ImServiceImpl. All four keys start with /im/, so they cannot collide with
 * other groups in this document.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.im.IMFragment;
import rwp.im.ImActivity;
import rwp.im.ImServiceImpl;
import rwp.im.ImageActivity;

public class ARouter$$Group$$im implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/im/fragment_index", RouteMeta.build(RouteType.FRAGMENT, IMFragment.class, "/im/fragment_index", "im", null, -1, -2147483648));
    atlas.put("/im/im", RouteMeta.build(RouteType.ACTIVITY, ImActivity.class, "/im/im", "im", null, -1, -2147483648));
    atlas.put("/im/image", RouteMeta.build(RouteType.ACTIVITY, ImageActivity.class, "/im/image", "im", null, -1, -2147483648));
    // The PROVIDER type makes /im/service resolve to an ImServiceImpl object instead of a screen
    // or fragment.
    atlas.put("/im/service", RouteMeta.build(RouteType.PROVIDER, ImServiceImpl.class, "/im/service", "im", null, -1, -2147483648));
  }
}
