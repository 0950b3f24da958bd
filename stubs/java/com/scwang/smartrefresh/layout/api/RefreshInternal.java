package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshInternal (only 2.x is served, in another package):
 * what the layout needs from a header or footer.
 */
public interface RefreshInternal {
    View getView();

    void setPrimaryColors(int... colors);

    /** The refresh or load-more this part showed has finished. */
    default void onFinish(RefreshLayout layout, boolean success) {
    }
}
