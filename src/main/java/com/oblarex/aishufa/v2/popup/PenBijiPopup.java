/*
 * Two-step popup for pen handwriting. The first step shows an animated hint and a start button;
 * tapping that button switches the same popup into a second step with calibration advice and
 * cancel and confirm controls. Confirm notifies BtnClick, and the close control, cancel and
 * confirm all dismiss. Most views come from field initializers that run after super(context).
 * text_start_connect is looked up in the constructor instead, which gives the same result because
 * it also runs after super.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenBijiPopup extends BasePopupWindow {

    private PenBijiPopup.BtnClick btnClick;
    FrameLayout iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);
    TextView text_content = findViewById(R.id.text_content);
    TextView text_num = findViewById(R.id.text_num);
    TextView text_start_connect;
    ImageView image_tips = findViewById(R.id.image_tips);

    public PenBijiPopup(Context context) {
        super(context);
        // Glide plays the animated resource in image_tips and ties the load to the context's
        // lifecycle.
        Glide.with(context).load(R.mipmap.gif_biji).into(image_tips);
        text_start_connect = findViewById(R.id.text_start_connect);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback or dismissal happens here; this tap only changes the on-screen step.
                // It hides the start button, shows cancel and confirm, and sets the step number to
                // 2 along with the calibration advice.
                text_start_connect.setVisibility(View.GONE);
                text_cancel.setVisibility(View.VISIBLE);
                text_success.setVisibility(View.VISIBLE);
                text_num.setText("2");
                text_content.setText("由于握笔姿势的不同，练字笔迹可能会有偏移，请提前校准保证良好的体验哦~");
            }
        });
        text_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called only from this confirm control, and the popup closes
                // afterwards even when no listener is set.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_biji);
    }


    /**
     * Returns this for chaining; the listener is read only when confirm is tapped.
     */
    public PenBijiPopup setBtnClick(PenBijiPopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }


}
