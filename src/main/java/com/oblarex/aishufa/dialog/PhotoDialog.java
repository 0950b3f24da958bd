package com.oblarex.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.oblarex.aishufa.R;

/**
 * Bottom sheet to pick a photo from the gallery or the camera. Its gallery, camera and cancel
 * clicks go to the screen that opened it, which must be a View.OnClickListener.
 */
public class PhotoDialog extends Dialog {

    public PhotoDialog(Context context) {
        super(context, R.style.dialogstyle);
        setContentView(R.layout.dialog_photo);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        View.OnClickListener listener = (View.OnClickListener) context;
        findViewById(R.id.gallery).setOnClickListener(listener);
        findViewById(R.id.camera).setOnClickListener(listener);
        findViewById(R.id.cancel).setOnClickListener(listener);
    }
}
