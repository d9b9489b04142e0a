package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.trade.internal.TradeServiceImpl;
import rwp.trade.internal.activity.AutoCloseOrderHistoryActivity;
import rwp.trade.internal.activity.BuyActivity;
import rwp.trade.internal.activity.CouponsActivity;
import rwp.trade.internal.activity.CouponsHistoryActivity;
import rwp.trade.internal.activity.OrderDetailActivity;
import rwp.trade.internal.activity.ProfitAndLossEditActivity;
import rwp.trade.internal.activity.SimulationBuyActivity;
import rwp.trade.internal.activity.SimulationTradeHistoryActivity;
import rwp.trade.internal.activity.TradeHistoryActivity;
import rwp.trade.internal.activity.TransactionDetailsActivity;

/**
 * Route table for the trade group: ten activity routes and one service route.
 */
public class ARouter$$Group$$trade implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/trade/auto_close_order_history", RouteMeta.build(RouteType.ACTIVITY, AutoCloseOrderHistoryActivity.class, "/trade/auto_close_order_history", "trade", null, -1, -2147483648));
    atlas.put("/trade/buy", RouteMeta.build(RouteType.ACTIVITY, BuyActivity.class, "/trade/buy", "trade", null, -1, -2147483648));
    atlas.put("/trade/coupons", RouteMeta.build(RouteType.ACTIVITY, CouponsActivity.class, "/trade/coupons", "trade", null, -1, -2147483648));
    atlas.put("/trade/coupons_history", RouteMeta.build(RouteType.ACTIVITY, CouponsHistoryActivity.class, "/trade/coupons_history", "trade", null, -1, -2147483648));
    atlas.put("/trade/history", RouteMeta.build(RouteType.ACTIVITY, TradeHistoryActivity.class, "/trade/history", "trade", null, -1, -2147483648));
    atlas.put("/trade/order_detail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/trade/order_detail", "trade", null, -1, -2147483648));
    atlas.put("/trade/profit_and_loss_edit", RouteMeta.build(RouteType.ACTIVITY, ProfitAndLossEditActivity.class, "/trade/profit_and_loss_edit", "trade", null, -1, -2147483648));
    // This is a PROVIDER entry (ROUTE_SERVICE_TRADE). Looking up this path yields a TradeServiceImpl
    // object rather than a screen.
    atlas.put("/trade/service", RouteMeta.build(RouteType.PROVIDER, TradeServiceImpl.class, "/trade/service", "trade", null, -1, -2147483648));
    // The key keeps the capital H, while the stored path is lower case.
    atlas.put("/trade/simHistory", RouteMeta.build(RouteType.ACTIVITY, SimulationTradeHistoryActivity.class, "/trade/simhistory", "trade", null, -1, -2147483648));
    // The key keeps the capital B, while the stored path is lower case.
    atlas.put("/trade/simulationBuy", RouteMeta.build(RouteType.ACTIVITY, SimulationBuyActivity.class, "/trade/simulationbuy", "trade", null, -1, -2147483648));
    atlas.put("/trade/transaction_details", RouteMeta.build(RouteType.ACTIVITY, TransactionDetailsActivity.class, "/trade/transaction_details", "trade", null, -1, -2147483648));
  }
}
