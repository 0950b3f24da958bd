/*
 * Shows a confirm popup on the popup_pen_connect layout. The close view only dismisses. The action
 * button runs the optional no-argument callback and then dismisses. setBtnClick returns the popup
 * so calls can be chained.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class WordScorePopup extends BasePopupWindow {
    ImageView iv_popup_deleted;
    TextView text_start_connect;
    private BtnClick btnClick;

    public WordScorePopup(Context context) {
        super(context);
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        text_start_connect = findViewById(R.id.text_start_connect);

        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the popup closes. With no callback set, the button
                // still dismisses.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_connect);
    }

    public WordScorePopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }

}
