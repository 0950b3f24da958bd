package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

/**
 * Stand-in for SmartRefreshLayout 1.x's InternalClassics (only 2.x is served, in another package):
 * the row of a spinner and a status text that ClassicsHeader and ClassicsFooter show.
 */
public abstract class InternalClassics extends LinearLayout {
    protected final TextView title;
    private final ProgressBar progress;

    protected InternalClassics(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, dp(12), 0, dp(12));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(dp(20), dp(20)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(12);
        addView(title, lp);
    }

    public View getView() {
        return this;
    }

    /** [0] the background; [1] the text, or white/dark grey against a dark/light background. */
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        title.setTextColor(colors.length > 1 ? colors[1]
                : ColorUtils.calculateLuminance(colors[0]) < 0.5 ? Color.WHITE : Color.DKGRAY);
    }

    protected void setProgressSize(float dp) {
        LayoutParams lp = (LayoutParams) progress.getLayoutParams();
        lp.width = lp.height = Math.round(dp * getResources().getDisplayMetrics().density);
        progress.setLayoutParams(lp);
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
