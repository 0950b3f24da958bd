/*
 * Prompt with a close icon and a start-connect button. Close only dismisses, while start-connect
 * calls the optional BtnClick and then dismisses; any further action is left to that listener. The
 * views are bound in field initializers after super(context).
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenConnectPopup extends BasePopupWindow {

    private PenConnectPopup.BtnClick btnClick;
    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_start_connect = findViewById(R.id.text_start_connect);

    public PenConnectPopup(Context context) {
        super(context);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, and the popup then closes even when no listener was
                // set.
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


    /**
     * Chainable setter; replaces any earlier listener.
     */
    public PenConnectPopup setBtnClick(PenConnectPopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }


}
