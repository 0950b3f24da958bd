/*
 * Confirmation popup for clearing the cache. The close icon and the cancel text only dismiss it,
 * while the confirm text calls the registered BtnClick, if any, and then dismisses. The views are
 * found in field initializers that run after super(context) returns, so the content view must
 * exist by then.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class ClearCachePopup extends BasePopupWindow {

    private ClearCachePopup.BtnClick btnClick;
    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);

    public ClearCachePopup(Context context) {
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
                // Unlike in BijiCuxiPopup, dismissal here sits outside the null check, so confirm
                // closes the popup whether or not a listener was set.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_clear_cache);
    }


    /**
     * Returns this for chaining. The listener is read only when confirm is tapped, so it can be
     * set at any time before then.
     */
    public ClearCachePopup setBtnClick(ClearCachePopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }


}
