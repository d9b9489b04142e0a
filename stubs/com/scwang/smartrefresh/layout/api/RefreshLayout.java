/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): only the members that the app calls. */
package com.scwang.smartrefresh.layout.api;

/** What the refresh and load-more listeners receive: the layout, to end what it started. */
public interface RefreshLayout {

    void finishRefresh();

    void finishRefresh(boolean success);

    void finishLoadmore();

    void finishLoadmore(boolean success);

    void finishLoadmoreWithNoMoreData();
}
