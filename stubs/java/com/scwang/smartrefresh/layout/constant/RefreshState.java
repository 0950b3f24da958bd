package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshState (only 2.x is served, in another package):
 * idle, refreshing, or loading more.
 */
public enum RefreshState {
    None, Refreshing, Loading
}
