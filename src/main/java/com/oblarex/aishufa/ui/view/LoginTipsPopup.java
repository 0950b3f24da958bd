/*
 * Shows a centered popup whose three views pass taps to an optional callback. The constructor
 * looks up the cancel, confirm and jump views, sets the gravity, then makes the popup their click
 * listener. Cancel and confirm both call click(), hide the soft keyboard and dismiss, while jump
 * calls jump() and leaves the popup open.
 */
package com.oblarex.aishufa.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.utils.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class LoginTipsPopup extends BasePopupWindow implements View.OnClickListener {

    private TextView btn_gogogo;
    private TextView btn_cancel;
    private TextView tv_jump;


    /**
     * May stay null; every use in onClick checks for null first.
     */
    private BtnClick btnClick;

    public BtnClick getBtnClick() {
        return btnClick;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public LoginTipsPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public LoginTipsPopup(Context context) {
        super(context);
        this.btn_gogogo = findViewById(R.id.btn_gogogo);
        this.btn_cancel = findViewById(R.id.btn_cancel);
        this.tv_jump = findViewById(R.id.tv_jump);

        setClipChildren(false);
        setPopupGravity(Gravity.CENTER);
        bindEvent();
    }

    private void bindEvent() {
        this.btn_cancel.setOnClickListener(this);
        this.btn_gogogo.setOnClickListener(this);
        this.tv_jump.setOnClickListener(this);

    }


    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_login_tips);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel hides the keyboard before notifying, while confirm notifies first; both call
            // the same click(), so the listener cannot tell them apart.
            case R.id.btn_cancel:
                DensityUtils.hideInput(getContext());
                if (null != btnClick) {
                    btnClick.click();
                }
                dismiss();
                break;
            case R.id.btn_gogogo:
                if (null != btnClick) {
                    btnClick.click();
                }
                DensityUtils.hideInput(getContext());
                dismiss();
                break;
            // Does not dismiss, so the popup stays visible unless the listener closes it.
            case R.id.tv_jump:
                if (null != btnClick) {
                    btnClick.jump();
                }
                break;
        }
    }

    public interface BtnClick {
        void click();

        void jump();
    }
}
