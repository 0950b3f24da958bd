/*
 * Same two-control prompt as PenConnectPopup, with its own layout. The close frame dismisses it,
 * and the start-connect button notifies the optional BtnClick before dismissing.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenConnectedPopup extends BasePopupWindow {

    private PenConnectedPopup.BtnClick btnClick;
    FrameLayout iv_popup_deleted;
    TextView text_start_connect = findViewById(R.id.text_start_connect);
    public PenConnectedPopup(Context context) {
        super(context);
        // The close frame is bound here instead of in a field initializer; both run after
        // super(context), so the view is found the same way.
        iv_popup_deleted=findViewById(R.id.iv_popup_deleted);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal follows whether or not a listener is set.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_connected);
    }


    /**
     * Returns this so the setter can be chained after construction.
     */
    public PenConnectedPopup setBtnClick(PenConnectedPopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }


}
