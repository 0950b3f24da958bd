/*
 * Two-choice popup using the no-permission layout, built on the same three-control pattern as the
 * other confirmation popups. The close icon and cancel only dismiss it, and confirm notifies the
 * optional BtnClick and then dismisses. Field initializers find the views after super(context) has
 * returned.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class NoPermissionPopup extends BasePopupWindow {

    private NoPermissionPopup.BtnClick btnClick;
    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);

    public NoPermissionPopup(Context context) {
        super(context);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm acts as a plain close.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_no_permission);
    }


    /**
     * Returns this so the call can be chained onto the constructor; only the most recent listener
     * is kept.
     */
    public NoPermissionPopup setBtnClick(NoPermissionPopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }


}
