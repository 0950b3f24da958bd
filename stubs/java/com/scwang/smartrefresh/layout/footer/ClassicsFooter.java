package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (only 2.x is served, in another package):
 * shown while loading more, with a spinner and "正在加载...".
 */
public class ClassicsFooter extends InternalClassics implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        title.setText("正在加载...");
    }

    /** The spinner's size in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        setProgressSize(size);
        return this;
    }
}
