/*
 * Fills the route map with the "home" group: six Activity routes and two Fragment routes,
 * TradeFragment at /home/index and SimulationTradeFragment at /home/simulationIndex. Each put uses
 * the path as its key, so only that exact string finds the RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import rwp.home.ChartActivity;
import rwp.home.FirstCloseActivity;
import rwp.home.GuessActivity;
import rwp.home.MessageActivity;
import rwp.home.RateActivity;
import rwp.home.ServicePoepleActivity;
import rwp.home.SimulationTradeFragment;
import rwp.home.TradeFragment;

public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/home/chart", RouteMeta.build(RouteType.ACTIVITY, ChartActivity.class, "/home/chart", "home", null, -1, -2147483648));
    // Declares two parameters, "closetime" and "pl", each with type code 3. The map is built fresh
    // as an anonymous HashMap subclass every time loadInto runs.
    atlas.put("/home/first_close", RouteMeta.build(RouteType.ACTIVITY, FirstCloseActivity.class, "/home/first_close", "home", new HashMap<String, Integer>() {{put("closetime", 3); put("pl", 3); }}, -1, -2147483648));
    atlas.put("/home/guess", RouteMeta.build(RouteType.ACTIVITY, GuessActivity.class, "/home/guess", "home", null, -1, -2147483648));
    atlas.put("/home/index", RouteMeta.build(RouteType.FRAGMENT, TradeFragment.class, "/home/index", "home", null, -1, -2147483648));
    atlas.put("/home/message", RouteMeta.build(RouteType.ACTIVITY, MessageActivity.class, "/home/message", "home", null, -1, -2147483648));
    atlas.put("/home/rate", RouteMeta.build(RouteType.ACTIVITY, RateActivity.class, "/home/rate", "home", null, -1, -2147483648));
    atlas.put("/home/servicep", RouteMeta.build(RouteType.ACTIVITY, ServicePoepleActivity.class, "/home/servicep", "home", null, -1, -2147483648));
    // The key has a capital I, while the path stored in the RouteMeta is all lowercase, so a
    // lookup in the map must use the mixed-case key.
    atlas.put("/home/simulationIndex", RouteMeta.build(RouteType.FRAGMENT, SimulationTradeFragment.class, "/home/simulationindex", "home", null, -1, -2147483648));
  }
}
