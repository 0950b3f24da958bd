package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * Stand-in for SmartRefreshLayout 1.x's DefaultRefreshFooterCreator (only 2.x is served, in another
 * package): builds the footer of every SmartRefreshLayout.
 */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
