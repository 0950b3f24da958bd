package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout (only 2.x is served, in another package):
 * the members the app calls through this type.
 */
public interface RefreshLayout {
    /** Colours by resource id: [0] the header/footer background, [1] (optional) their text. */
    RefreshLayout setPrimaryColorsId(int... primaryColorIds);
}
