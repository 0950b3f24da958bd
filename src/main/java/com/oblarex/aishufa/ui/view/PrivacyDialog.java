/*
 * The view is built in the constructor, so the texts are set once. Both buttons read
 * clickInterface at tap time, so setClickListener may come after construction, and until then taps
 * do nothing.
 */
package com.oblarex.aishufa.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.oblarex.aishufa.R;

/**
 * Consent dialog: a title, a message whose links can be tapped, and agree / disagree buttons that
 * go to the ClickInterface.
 */
public class PrivacyDialog extends Dialog {

    private ClickInterface clickInterface;

    /**
     * confirmText is a String while cancelText is any CharSequence, so only the cancel label can
     * carry spans.
     */
    public PrivacyDialog(Context context, String title, CharSequence message, String confirmText, CharSequence cancelText) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.dialog_privacy);
        ((TextView) findViewById(R.id.tv_privacy_title)).setText(title);
        TextView messageView = findViewById(R.id.tv_privacy_message);
        messageView.setText(message);
        // Without LinkMovementMethod, the clickable spans in message would not react to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView confirm = findViewById(R.id.tv_privacy_confirm);
        confirm.setText(confirmText);
        TextView cancel = findViewById(R.id.tv_privacy_cancel);
        cancel.setText(cancelText);
        // Neither button dismisses the dialog; the ClickInterface must call dismiss itself if the
        // dialog should close.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    clickInterface.doCofirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    clickInterface.doCancel();
                }
            }
        });
    }

    public void setClickListener(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void doCofirm();

        void doCancel();
    }
}
