/*
 * Shows the connected pen's name and address in a popup. The constructor formats both from App
 * into the text_pen_info string resource. The action button runs an optional callback and then
 * dismisses, while the close frame only dismisses. Callers attach the callback with setBtnClick,
 * which returns the popup so calls can be chained.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.word.App;

import razerdp.basepopup.BasePopupWindow;

public class PenInfoPopup extends BasePopupWindow {
    FrameLayout iv_popup_deleted;
    TextView text_start_connect;
    TextView text_info;

    private BtnClick btnClick;

    public PenInfoPopup(Context context) {
        super(context);
        text_start_connect = findViewById(R.id.text_start_connect);
        text_info = findViewById(R.id.text_info);

        // getString fills the resource's format arguments in order, name first and address second.
        // The text shows whatever App holds when the popup is built and is not refreshed
        // afterwards.
        String info = context.getString(R.string.text_pen_info,
                App.getInstance().getDeviceName(),
                App.getInstance().getDeviceAddress());


        text_info.setText(info);

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. With no callback set, the button still closes
                // the popup.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });

        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_info);
    }

    public PenInfoPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }
}
