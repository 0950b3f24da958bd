/*
 * Collects a new name in a popup. Close and cancel only dismiss. Confirm passes the typed text to
 * the optional callback and dismisses, but only when the text length is in range.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class UpdateNamePopup extends BasePopupWindow {
    ImageView iv_popup_deleted;
    TextView text_cancel;
    TextView text_success;
    EditText edit_name;


    private BtnClick btnClick;


    public UpdateNamePopup(Context context) {
        super(context);
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        text_cancel = findViewById(R.id.text_cancel);
        text_success = findViewById(R.id.text_success);
        edit_name = findViewById(R.id.edit_name);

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
                // Text shorter than 2 or longer than 10 characters is ignored without any message,
                // and the popup stays open. For example, "A" is rejected, "Ann" passes, and 11
                // characters are rejected. Length counts UTF-16 units, so each common Chinese
                // character counts as one.
                if (edit_name.getText().length() < 2 || edit_name.getText().length() > 10) {
                    return;
                }
                if (btnClick != null) {
                    // The text is passed untrimmed, so spaces also count toward the length check
                    // above.
                    btnClick.click(edit_name.getText().toString());
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_update_name);
    }

    public UpdateNamePopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click(String name);
    }

}
