// Stand-in for SmartRefreshLayout 1.0.x (not served by any registry): only what the app calls.
package com.scwang.smartrefresh.layout.api;

/** The layout as the refresh and load-more listeners get it. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
