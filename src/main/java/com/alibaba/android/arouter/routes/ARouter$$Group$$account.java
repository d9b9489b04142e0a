/*
 * Registers eight account screens with the router by writing one RouteMeta per path into the map
 * handed to loadInto. Every entry is an Activity route in group "account" with identical trailing
 * arguments, so entries differ only in path and target class. The method only adds to the caller's
 * map and keeps no state of its own. The routes therefore exist for lookups only after loadInto
 * has been called.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.account.internal.ChangePwdActivity;
import rwp.account.internal.CountryCodeActivity;
import rwp.account.internal.RealNameActivity;
import rwp.account.internal.RealNameResultActivity;
import rwp.account.internal.RecoveryAccountActivity;
import rwp.account.internal.RegisterEmailActivity;
import rwp.account.internal.RegisterPhoneActivity;
import rwp.account.internal.SetNicknameActivity;

public class ARouter$$Group$$account implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each map key repeats the path given to RouteMeta.build, so a lookup by path returns a
    // RouteMeta reporting the same path. A later put with an existing key would replace the
    // earlier entry, and within this document each key is written once.
    atlas.put("/account/change_pwd", RouteMeta.build(RouteType.ACTIVITY, ChangePwdActivity.class, "/account/change_pwd", "account", null, -1, -2147483648));
    atlas.put("/account/country_code", RouteMeta.build(RouteType.ACTIVITY, CountryCodeActivity.class, "/account/country_code", "account", null, -1, -2147483648));
    atlas.put("/account/realname", RouteMeta.build(RouteType.ACTIVITY, RealNameActivity.class, "/account/realname", "account", null, -1, -2147483648));
    atlas.put("/account/realname_result", RouteMeta.build(RouteType.ACTIVITY, RealNameResultActivity.class, "/account/realname_result", "account", null, -1, -2147483648));
    atlas.put("/account/recovery", RouteMeta.build(RouteType.ACTIVITY, RecoveryAccountActivity.class, "/account/recovery", "account", null, -1, -2147483648));
    atlas.put("/account/register_email", RouteMeta.build(RouteType.ACTIVITY, RegisterEmailActivity.class, "/account/register_email", "account", null, -1, -2147483648));
    atlas.put("/account/register_phone", RouteMeta.build(RouteType.ACTIVITY, RegisterPhoneActivity.class, "/account/register_phone", "account", null, -1, -2147483648));
    atlas.put("/account/set_nickname", RouteMeta.build(RouteType.ACTIVITY, SetNicknameActivity.class, "/account/set_nickname", "account", null, -1, -2147483648));
  }
}
