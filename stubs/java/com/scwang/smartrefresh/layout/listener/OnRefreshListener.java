package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (only 2.x is served, in another package).
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
