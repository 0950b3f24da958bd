/*
 * Collects the last four characters of the pen's MAC address in a popup that reuses the
 * popup_update_name layout. The constructor relabels the title and the input hint. The close and
 * cancel controls only dismiss. The confirm button checks the length, then passes the text to the
 * optional callback and dismisses.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class SettingMacPopup extends BasePopupWindow {
    ImageView iv_popup_deleted;
    TextView text_title;
    TextView text_cancel;
    TextView text_success;
    EditText edit_name;
    private BtnClick btnClick;

    public SettingMacPopup(Context context) {
        super(context);
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        text_cancel = findViewById(R.id.text_cancel);
        text_title = findViewById(R.id.text_title);
        text_success = findViewById(R.id.text_success);
        // These ids must all exist in popup_update_name, which onCreateContentView returns.
        edit_name = findViewById(R.id.edit_name);

        text_title.setText("设置mac");
        edit_name.setHint("请输入笔MAC地址后4位");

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
                // Only the length is checked, so any four characters pass, such as "abcd" or
                // "12:3". Three or five characters show a toast and keep the popup open.
                if (edit_name.getText().length() != 4) {
                    ToastUtils.showShort("请输入MAC地址的后4位");
                    return;
                }
                if (btnClick != null) {
                    // The text is passed exactly as typed, with its case kept and nothing trimmed.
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

    public SettingMacPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click(String macEnd);
    }
}
