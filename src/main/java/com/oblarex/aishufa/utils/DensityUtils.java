/*
 * One helper that closes the soft keyboard using the window token of an activity's decor view.
 */
package com.oblarex.aishufa.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DensityUtils {

    /**
     * Hides the soft keyboard of the activity that context belongs to.
     */
    public static void hideInput(Context context) {
        if (!(context instanceof Activity)) return;
        // peekDecorView returns null before the window's decor exists, and then nothing is hidden.
        // Any view's token names its whole window.
        View focus = ((Activity) context).getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
