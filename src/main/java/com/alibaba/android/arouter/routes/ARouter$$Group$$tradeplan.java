package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import rwp.tradeplan.TradePlanFragment;
import rwp.tradeplan.activity.FollowTradeProfitDetailActivity;
import rwp.tradeplan.activity.FollowTradeRuleActivity;
import rwp.tradeplan.activity.StarPlanDetailActivity;
import rwp.tradeplan.activity.TradeRecordActivity;

/**
 * Route table for the tradeplan group: four activity routes and one fragment route. The two
 * activities with @Autowired fields declare their typed extras.
 */
public class ARouter$$Group$$tradeplan implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/tradeplan/followtrade_profit_detail", RouteMeta.build(RouteType.ACTIVITY, FollowTradeProfitDetailActivity.class, "/tradeplan/followtrade_profit_detail", "tradeplan", null, -1, -2147483648));
    atlas.put("/tradeplan/follow_rule", RouteMeta.build(RouteType.ACTIVITY, FollowTradeRuleActivity.class, "/tradeplan/follow_rule", "tradeplan", null, -1, -2147483648));
    // FRAGMENT route: TradePlanFragment is returned for the caller to host.
    atlas.put("/tradeplan/index", RouteMeta.build(RouteType.FRAGMENT, TradePlanFragment.class, "/tradeplan/index", "tradeplan", null, -1, -2147483648));
    // Type codes: 0 boolean, 7 double, 8 string.
    atlas.put("/tradeplan/starplan_detail", RouteMeta.build(RouteType.ACTIVITY, StarPlanDetailActivity.class, "/tradeplan/starplan_detail", "tradeplan", new HashMap<String, Integer>() {{put("hasFollowed", 0); put("isfollow", 0); put("ismyplan", 0); put("limit", 7); put("nickname", 8); put("planerid", 8); }}, -1, -2147483648));
    // Type codes: 8 string, 3 int.
    atlas.put("/tradeplan/trade_record", RouteMeta.build(RouteType.ACTIVITY, TradeRecordActivity.class, "/tradeplan/trade_record", "tradeplan", new HashMap<String, Integer>() {{put("orderid", 8); put("planerid", 8); put("type", 3); }}, -1, -2147483648));
  }
}
