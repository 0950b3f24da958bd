package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (only 2.x is served, in another package):
 * shown while refreshing, with a spinner, "正在刷新..." and the time of the last successful
 * refresh in the given format.
 */
public class ClassicsHeader extends InternalClassics implements RefreshHeader {
    private DateFormat timeFormat = new SimpleDateFormat("'上次更新' M-d HH:mm", Locale.getDefault());
    private Date lastTime = new Date();

    public ClassicsHeader(Context context) {
        super(context);
        showTime();
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        showTime();
        return this;
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            lastTime = new Date();
            showTime();
        }
    }

    private void showTime() {
        title.setText("正在刷新...\n" + timeFormat.format(lastTime));
    }
}
