package com.oblarex.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;

import com.oblarex.aishufa.R;

/**
 * A spinner shown while a request runs; the request shows and cancels it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.dialog_view);
        setCanceledOnTouchOutside(false);
    }
}
