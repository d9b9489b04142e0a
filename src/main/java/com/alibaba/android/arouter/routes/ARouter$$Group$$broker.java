/*
 * Fills a route map with the ten destinations of the "broker" group: nine Activity routes and one
 * Fragment route, each keyed by its full path. loadInto writes straight into the map it is given,
 * adding ten keys that all start with /broker/, and returns nothing. The caller owns the map and
 * sees the entries once the call ends. Each RouteMeta carries null as its parameter map and the
 * same -1 and -2147483648 (Integer.MIN_VALUE) as its last two arguments.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.broker.BrokerActivity;
import rwp.broker.BrokerFragment;
import rwp.broker.BrokerWithdrawActivity;
import rwp.broker.BrokerWithdrawHistoryActivity;
import rwp.broker.CashTaskActivity;
import rwp.broker.CashTaskCompleteActivity;
import rwp.broker.FriendsActivity;
import rwp.broker.RebateDetailActivity;
import rwp.broker.RebateReportActivity;
import rwp.broker.TransferToAccountActivity;

public class ARouter$$Group$$broker implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/broker/agent_withdraw_history", RouteMeta.build(RouteType.ACTIVITY, BrokerWithdrawHistoryActivity.class, "/broker/agent_withdraw_history", "broker", null, -1, -2147483648));
    atlas.put("/broker/cash_task", RouteMeta.build(RouteType.ACTIVITY, CashTaskActivity.class, "/broker/cash_task", "broker", null, -1, -2147483648));
    atlas.put("/broker/cash_task_complete", RouteMeta.build(RouteType.ACTIVITY, CashTaskCompleteActivity.class, "/broker/cash_task_complete", "broker", null, -1, -2147483648));
    atlas.put("/broker/friends", RouteMeta.build(RouteType.ACTIVITY, FriendsActivity.class, "/broker/friends", "broker", null, -1, -2147483648));
    // This is the only FRAGMENT entry in the group, so navigating to /broker/index yields a
    // BrokerFragment instance instead of starting an Activity, and callers must treat the result
    // as a fragment.
    atlas.put("/broker/index", RouteMeta.build(RouteType.FRAGMENT, BrokerFragment.class, "/broker/index", "broker", null, -1, -2147483648));
    atlas.put("/broker/main", RouteMeta.build(RouteType.ACTIVITY, BrokerActivity.class, "/broker/main", "broker", null, -1, -2147483648));
    atlas.put("/broker/rebate_detail", RouteMeta.build(RouteType.ACTIVITY, RebateDetailActivity.class, "/broker/rebate_detail", "broker", null, -1, -2147483648));
    atlas.put("/broker/rebate_report", RouteMeta.build(RouteType.ACTIVITY, RebateReportActivity.class, "/broker/rebate_report", "broker", null, -1, -2147483648));
    atlas.put("/broker/transfer_to_account", RouteMeta.build(RouteType.ACTIVITY, TransferToAccountActivity.class, "/broker/transfer_to_account", "broker", null, -1, -2147483648));
    atlas.put("/broker/withdraw", RouteMeta.build(RouteType.ACTIVITY, BrokerWithdrawActivity.class, "/broker/withdraw", "broker", null, -1, -2147483648));
  }
}
