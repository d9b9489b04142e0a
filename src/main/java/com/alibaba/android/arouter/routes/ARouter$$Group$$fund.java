/*
 * Fills the route map with the "fund" group of twenty entries: eighteen Activity routes, one
 * Fragment route and one PROVIDER route that maps /fund/service to FundServiceImpl. loadInto
 * performs one put per path, in alphabetical key order, and keeps nothing itself. Two spots break
 * the plain pattern. One entry carries a parameter-type map. Two keys point at different classes
 * that share the simple name PartnerWithdrawHistoryActivity, so one of those classes is written
 * fully qualified.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import rwp.fund.internal.FundServiceImpl;
import rwp.fund.internal.activity.AlipayTransferDescActivity;
import rwp.fund.internal.activity.BindAlipayActivity;
import rwp.fund.internal.activity.BindBankCardActivity;
import rwp.fund.internal.activity.NewRechargeHistoryActivity;
import rwp.fund.internal.activity.OtcRechargeSuccessActivity;
import rwp.fund.internal.activity.PartnerRechargeActivity;
import rwp.fund.internal.activity.PartnerWithdrawActivity;
import rwp.fund.internal.activity.ReceiveMoneyChannelActivity;
import rwp.fund.internal.activity.RechargeActivity;
import rwp.fund.internal.activity.RechargeDetailActivity;
import rwp.fund.internal.activity.RechargeHistoryActivity;
import rwp.fund.internal.activity.RechargeWaitConfirmActivity;
import rwp.fund.internal.activity.RechargeWaitPayActivity;
import rwp.fund.internal.activity.WithdrawActivity;
import rwp.fund.internal.activity.WithdrawDetailActivity;
import rwp.fund.internal.activity.WithdrawResultActivity;
import rwp.fund.internal.fragment.BrokerWithdrawFragment;
import rwp.fund.internal.fragment.PartnerWithdrawHistoryActivity;

public class ARouter$$Group$$fund implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/fund/alipay_transfer_desc", RouteMeta.build(RouteType.ACTIVITY, AlipayTransferDescActivity.class, "/fund/alipay_transfer_desc", "fund", null, -1, -2147483648));
    atlas.put("/fund/bind_alipay", RouteMeta.build(RouteType.ACTIVITY, BindAlipayActivity.class, "/fund/bind_alipay", "fund", null, -1, -2147483648));
    atlas.put("/fund/bind_bankcard", RouteMeta.build(RouteType.ACTIVITY, BindBankCardActivity.class, "/fund/bind_bankcard", "fund", null, -1, -2147483648));
    // Registered as FRAGMENT, so this path yields a BrokerWithdrawFragment instance rather than
    // starting an Activity. The class comes from the fund module's fragment package and is
    // unrelated to the broker group's own routes.
    atlas.put("/fund/fragment_broker_withdraw", RouteMeta.build(RouteType.FRAGMENT, BrokerWithdrawFragment.class, "/fund/fragment_broker_withdraw", "fund", null, -1, -2147483648));
    atlas.put("/fund/new_recharge_history", RouteMeta.build(RouteType.ACTIVITY, NewRechargeHistoryActivity.class, "/fund/new_recharge_history", "fund", null, -1, -2147483648));
    // This is the only fund entry with a parameter map: it declares the key "inusdt" with type
    // code 3, while every other entry passes null and declares none. The map is an anonymous
    // HashMap subclass filled in its instance initializer, and a new one is built on each call to
    // loadInto.
    atlas.put("/fund/otc_recharge_success", RouteMeta.build(RouteType.ACTIVITY, OtcRechargeSuccessActivity.class, "/fund/otc_recharge_success", "fund", new HashMap<String, Integer>() {{put("inusdt", 3); }}, -1, -2147483648));
    atlas.put("/fund/receive_money_channel", RouteMeta.build(RouteType.ACTIVITY, ReceiveMoneyChannelActivity.class, "/fund/receive_money_channel", "fund", null, -1, -2147483648));
    atlas.put("/fund/recharge", RouteMeta.build(RouteType.ACTIVITY, RechargeActivity.class, "/fund/recharge", "fund", null, -1, -2147483648));
    atlas.put("/fund/recharge_detail", RouteMeta.build(RouteType.ACTIVITY, RechargeDetailActivity.class, "/fund/recharge_detail", "fund", null, -1, -2147483648));
    atlas.put("/fund/recharge_history", RouteMeta.build(RouteType.ACTIVITY, RechargeHistoryActivity.class, "/fund/recharge_history", "fund", null, -1, -2147483648));
    atlas.put("/fund/recharge_partner", RouteMeta.build(RouteType.ACTIVITY, PartnerRechargeActivity.class, "/fund/recharge_partner", "fund", null, -1, -2147483648));
    atlas.put("/fund/recharge_wait_confirm", RouteMeta.build(RouteType.ACTIVITY, RechargeWaitConfirmActivity.class, "/fund/recharge_wait_confirm", "fund", null, -1, -2147483648));
    atlas.put("/fund/recharge_wait_pay", RouteMeta.build(RouteType.ACTIVITY, RechargeWaitPayActivity.class, "/fund/recharge_wait_pay", "fund", null, -1, -2147483648));
    // The PROVIDER type makes /fund/service resolve to a FundServiceImpl service object instead of
    // a screen or fragment.
    atlas.put("/fund/service", RouteMeta.build(RouteType.PROVIDER, FundServiceImpl.class, "/fund/service", "fund", null, -1, -2147483648));
    atlas.put("/fund/withdraw", RouteMeta.build(RouteType.ACTIVITY, WithdrawActivity.class, "/fund/withdraw", "fund", null, -1, -2147483648));
    atlas.put("/fund/withdraw_detail", RouteMeta.build(RouteType.ACTIVITY, WithdrawDetailActivity.class, "/fund/withdraw_detail", "fund", null, -1, -2147483648));
    // PartnerWithdrawHistoryActivity here is the class imported from rwp.fund.internal.fragment,
    // and it is registered as an ACTIVITY route.
    atlas.put("/fund/withdraw_history", RouteMeta.build(RouteType.ACTIVITY, PartnerWithdrawHistoryActivity.class, "/fund/withdraw_history", "fund", null, -1, -2147483648));
    // The name is fully qualified because the simple name PartnerWithdrawHistoryActivity is
    // already bound by the import from the fragment package. This key therefore targets a
    // different class from /fund/withdraw_history. Dropping the qualifier would point both paths
    // at the same class with no compile error.
    atlas.put("/fund/withdraw_history_partner", RouteMeta.build(RouteType.ACTIVITY, rwp.fund.internal.activity.PartnerWithdrawHistoryActivity.class, "/fund/withdraw_history_partner", "fund", null, -1, -2147483648));
    atlas.put("/fund/withdraw_partner", RouteMeta.build(RouteType.ACTIVITY, PartnerWithdrawActivity.class, "/fund/withdraw_partner", "fund", null, -1, -2147483648));
    atlas.put("/fund/withdraw_result", RouteMeta.build(RouteType.ACTIVITY, WithdrawResultActivity.class, "/fund/withdraw_result", "fund", null, -1, -2147483648));
  }
}
