/*
 * Registers NewsStreamFragment as the single Fragment route of the "newsstream" group, so
 * /newsstream/index resolves to a fragment instance instead of starting an Activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.newsstream.NewsStreamFragment;

public class ARouter$$Group$$newsstream implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/newsstream/index", RouteMeta.build(RouteType.FRAGMENT, NewsStreamFragment.class, "/newsstream/index", "newsstream", null, -1, -2147483648));
  }
}
