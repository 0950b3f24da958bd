package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader (only 2.x is served, in another package).
 */
public interface RefreshHeader extends RefreshInternal {
}
