/*
 * Offers two image sources in a popup. Each image view sends a fixed type code to the optional
 * callback and then dismisses. What each code opens is decided by whoever sets the callback.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class UpdateIconPopup extends BasePopupWindow {

    private BtnClick btnClick;

    ImageView iv_xiangce;
    ImageView iv_xiangji;

    public UpdateIconPopup(Context context) {
        super(context);

        iv_xiangce = findViewById(R.id.iv_xiangce);
        iv_xiangji = findViewById(R.id.iv_xiangji);

        iv_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    // iv_xiangce sends 2 and iv_xiangji sends 1. Callers branch on these numbers,
                    // so swapping them changes which action runs.
                    btnClick.click(2);
                }
                dismiss();
            }
        });

        iv_xiangji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(1);
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_update_icon);
    }

    public UpdateIconPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    /**
     * From this popup, type is always 1 or 2.
     */
    public interface BtnClick {
        void click(int type);
    }
}
