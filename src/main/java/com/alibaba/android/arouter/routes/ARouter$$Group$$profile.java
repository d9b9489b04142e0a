/*
 * Fills the route map with the "profile" group: nine Activity routes and ProfileFragment as the
 * one Fragment route at /profile/index. The target classes come from the app's ai.rrr.rwp.ui
 * packages rather than from a rwp module package. loadInto adds ten keys under /profile/ to the
 * map it is given and changes nothing else. Each entry has null parameters and the same trailing
 * -1 and Integer.MIN_VALUE values.
 */
package com.alibaba.android.arouter.routes;

import ai.rrr.rwp.ui.Fragment.ProfileFragment;
import ai.rrr.rwp.ui.activity.BindPhoneActivity;
import ai.rrr.rwp.ui.activity.CommonQuestionActivity;
import ai.rrr.rwp.ui.activity.EditPasswordActivity;
import ai.rrr.rwp.ui.activity.EditPasswordOldActivity;
import ai.rrr.rwp.ui.activity.MessageCenterActivity;
import ai.rrr.rwp.ui.activity.ProfitLossSettingActivity;
import ai.rrr.rwp.ui.activity.SetPasswordActivity;
import ai.rrr.rwp.ui.activity.SettingActivity;
import ai.rrr.rwp.ui.activity.ShareActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$profile implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/profile/bindphone", RouteMeta.build(RouteType.ACTIVITY, BindPhoneActivity.class, "/profile/bindphone", "profile", null, -1, -2147483648));
    atlas.put("/profile/common_question", RouteMeta.build(RouteType.ACTIVITY, CommonQuestionActivity.class, "/profile/common_question", "profile", null, -1, -2147483648));
    // /profile/editpassword and /profile/editpasswordold open two separate classes, so retargeting
    // one path leaves the other untouched.
    atlas.put("/profile/editpassword", RouteMeta.build(RouteType.ACTIVITY, EditPasswordActivity.class, "/profile/editpassword", "profile", null, -1, -2147483648));
    atlas.put("/profile/editpasswordold", RouteMeta.build(RouteType.ACTIVITY, EditPasswordOldActivity.class, "/profile/editpasswordold", "profile", null, -1, -2147483648));
    // As a FRAGMENT route, /profile/index hands back a ProfileFragment instance, which the caller
    // must attach itself.
    atlas.put("/profile/index", RouteMeta.build(RouteType.FRAGMENT, ProfileFragment.class, "/profile/index", "profile", null, -1, -2147483648));
    atlas.put("/profile/message_center", RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity.class, "/profile/message_center", "profile", null, -1, -2147483648));
    atlas.put("/profile/profit_loss_setting", RouteMeta.build(RouteType.ACTIVITY, ProfitLossSettingActivity.class, "/profile/profit_loss_setting", "profile", null, -1, -2147483648));
    atlas.put("/profile/setpassword", RouteMeta.build(RouteType.ACTIVITY, SetPasswordActivity.class, "/profile/setpassword", "profile", null, -1, -2147483648));
    atlas.put("/profile/setting", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/profile/setting", "profile", null, -1, -2147483648));
    atlas.put("/profile/share", RouteMeta.build(RouteType.ACTIVITY, ShareActivity.class, "/profile/share", "profile", null, -1, -2147483648));
  }
}
