/*
 * Minimal popup that only inflates the loading layout; with no controls or callbacks, callers show
 * and dismiss it directly.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class LoadingPopup extends BasePopupWindow {

    public LoadingPopup(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_view);
    }



}
