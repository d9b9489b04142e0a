package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root index of the app's routes: each group name maps to the table that holds its routes.
 * ARouter finds this class by its name prefix when it lists com.alibaba.android.arouter.routes at
 * init, and loads a group's table only when a path of that group is first used.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("account", ARouter$$Group$$account.class);
    routes.put("broker", ARouter$$Group$$broker.class);
    // ARouter takes a path's group from its first segment as written, so callers' "/fastNews/index"
    // asks for group "fastNews". The key keeps the capital N to match, like the map key in the
    // group's table; the lower-case "fastnews" stored in that table's meta is not used for lookup.
    routes.put("fastNews", ARouter$$Group$$fastNews.class);
    routes.put("fund", ARouter$$Group$$fund.class);
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("im", ARouter$$Group$$im.class);
    routes.put("live_room", ARouter$$Group$$live_room.class);
    routes.put("newsstream", ARouter$$Group$$newsstream.class);
    routes.put("profile", ARouter$$Group$$profile.class);
    routes.put("rwp", ARouter$$Group$$rwp.class);
    routes.put("trade", ARouter$$Group$$trade.class);
    routes.put("tradeplan", ARouter$$Group$$tradeplan.class);
    routes.put("user", ARouter$$Group$$user.class);
    routes.put("xxx", ARouter$$Group$$xxx.class);
  }
}
