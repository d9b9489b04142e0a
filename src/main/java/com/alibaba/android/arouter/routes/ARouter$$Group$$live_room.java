package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import rwp.liveroom.LiveFragment;
import rwp.liveroom.LiveroomActivity;

/**
 * Route table for the live_room group. The group name keeps the underscore of the paths, while the
 * classes live in the rwp.liveroom package.
 */
public class ARouter$$Group$$live_room implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/live_room/detail", RouteMeta.build(RouteType.ACTIVITY, LiveroomActivity.class, "/live_room/detail", "live_room", null, -1, -2147483648));
    // FRAGMENT route: LiveFragment is returned for the caller to host.
    atlas.put("/live_room/fragment_index", RouteMeta.build(RouteType.FRAGMENT, LiveFragment.class, "/live_room/fragment_index", "live_room", null, -1, -2147483648));
  }
}
