/*
 * Shows a fixed-text notice popup on the popup_pen_connected layout. The constructor looks up four
 * views and replaces the title, message and button text with constant strings. Both the close
 * frame and the button only dismiss the popup.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenDianliangPopup extends BasePopupWindow {
    FrameLayout iv_popup_deleted;
    TextView text_start_connect;
    TextView text_title;
    TextView tex_content;

    public PenDianliangPopup(Context context, int battery) {
        super(context);
        // These ids must all exist in popup_pen_connected, the layout that onCreateContentView
        // returns.
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        text_start_connect = findViewById(R.id.text_start_connect);
        text_title = findViewById(R.id.text_title);
        tex_content = findViewById(R.id.tex_content);
        // These calls overwrite whatever texts the layout itself defines for these views.
        text_title.setText("电量不足");
        tex_content.setText("智能笔电量不足，请及时充电哦");
        text_start_connect.setText("知道啦");

        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_connected);
    }
}
