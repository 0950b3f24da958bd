/*
 * with wraps an activity, and init makes its window draw content behind a transparent status bar.
 */
package com.oblarex.aishufa.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Lays an activity's content under a transparent status bar.
 */
public class StatusBarUtils {

    private final Activity activity;

    private StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtils with(Activity activity) {
        return new StatusBarUtils(activity);
    }

    public void init() {
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed when system bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
