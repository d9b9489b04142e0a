/*
 * Fills the route map with the "rwp" group, which points at the app's top-level activities plus
 * two Fragment routes under /rwp/fragment/. loadInto puts twelve keys into the map it receives.
 * Two of them, /rwp/main and /rwp/main3, lead to the same MainActivity class. /rwp/simulationMain
 * keeps mixed case in its key while the stored path is lowercase.
 */
package com.alibaba.android.arouter.routes;

import ai.rrr.rwp.ui.Fragment.RedPackage;
import ai.rrr.rwp.ui.Fragment.WebHomeFragment;
import ai.rrr.rwp.ui.activity.AboutActivity;
import ai.rrr.rwp.ui.activity.GuideActivity;
import ai.rrr.rwp.ui.activity.MainActivity;
import ai.rrr.rwp.ui.activity.NotFoundActivity;
import ai.rrr.rwp.ui.activity.SchemeFilterActivity;
import ai.rrr.rwp.ui.activity.ServiceActivity;
import ai.rrr.rwp.ui.activity.SimulationMainActivity;
import ai.rrr.rwp.ui.activity.WebActivity;
import ai.rrr.rwp.ui.activity.WebNewActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$rwp implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/rwp/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/rwp/about", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/add_service", RouteMeta.build(RouteType.ACTIVITY, ServiceActivity.class, "/rwp/add_service", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/filter", RouteMeta.build(RouteType.ACTIVITY, SchemeFilterActivity.class, "/rwp/filter", "rwp", null, -1, -2147483648));
    // Paths can have more than two segments. The group passed here is still "rwp", and this key
    // leads to the RedPackage fragment class.
    atlas.put("/rwp/fragment/web", RouteMeta.build(RouteType.FRAGMENT, RedPackage.class, "/rwp/fragment/web", "rwp", null, -1, -2147483648));
    // A second three-segment Fragment path; WebHomeFragment is returned as an instance rather than
    // opened as a screen.
    atlas.put("/rwp/fragment/webhome", RouteMeta.build(RouteType.FRAGMENT, WebHomeFragment.class, "/rwp/fragment/webhome", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/guide", RouteMeta.build(RouteType.ACTIVITY, GuideActivity.class, "/rwp/guide", "rwp", null, -1, -2147483648));
    // /rwp/main3 named a class MainActivityss that the code does not have, so it opens MainActivity
    // like /rwp/main.
    atlas.put("/rwp/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/rwp/main", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/main3", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/rwp/main3", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/not_found", RouteMeta.build(RouteType.ACTIVITY, NotFoundActivity.class, "/rwp/not_found", "rwp", null, -1, -2147483648));
    // The key has a capital M while the stored path is lowercase, the same pattern as
    // /home/simulationIndex, so lookups in the map must use the mixed-case key.
    atlas.put("/rwp/simulationMain", RouteMeta.build(RouteType.ACTIVITY, SimulationMainActivity.class, "/rwp/simulationmain", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/web", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/rwp/web", "rwp", null, -1, -2147483648));
    atlas.put("/rwp/webnew", RouteMeta.build(RouteType.ACTIVITY, WebNewActivity.class, "/rwp/webnew", "rwp", null, -1, -2147483648));
  }
}
