/*
 * Asks the user to confirm moving to one of three practice sections chosen by bookType, and
 * reports the confirmed type through BtnClick. The message is built once in the constructor.
 * Confirm calls the listener if one is set and then dismisses; cancel only dismisses.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class CheckBookPopup extends BasePopupWindow {

    private CheckBookPopup.BtnClick btnClick;
    TextView text_success = findViewById(R.id.text_success);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_title = findViewById(R.id.text_title);
    TextView tex_content = findViewById(R.id.tex_content);

    public CheckBookPopup(Context context, int bookType) {
        super(context);
        // Types 1, 2 and 3 each map to their own section label, and any other value yields an
        // empty label. With an empty label, the sentence set below shows its two halves with
        // nothing between them.
        String typeTitle = bookType==1?"同步练习":bookType==2?"笔画偏旁":bookType==3?"一字一练":"";
        text_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(bookType);
                }
                // Dismissal runs even when no listener was registered, so confirm always closes
                // the popup.
                dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_title.setText("跳转确认");
        tex_content.setText("即将跳转到"+typeTitle+"哦，请确定是否前往？");
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_check_book);
    }


    /**
     * Returns this for chaining; the listener receives the same bookType that was passed to the
     * constructor.
     */
    public CheckBookPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click(int type);
    }


}
