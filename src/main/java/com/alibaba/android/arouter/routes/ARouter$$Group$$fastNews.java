/*
 * Adds a single Activity route for FastNewsDetailActivity to the map handed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.newsstream.FastNewsDetailActivity;

public class ARouter$$Group$$fastNews implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps the capital N of /fastNews/index, while the path and group stored in the
    // RouteMeta are lowercase, so the key and the stored path differ in case.
    atlas.put("/fastNews/index", RouteMeta.build(RouteType.ACTIVITY, FastNewsDetailActivity.class, "/fastnews/index", "fastnews", null, -1, -2147483648));
  }
}
