/*
 * Lets the user pick one of three writing levels in a popup. The constructor reads the current
 * level from App and highlights that level's button with the filled blue background and white
 * text. The other two buttons get the outline background and blue text. Each level button sends 1,
 * 2 or 3 to the callback and only then dismisses, while the close frame dismisses without
 * choosing.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.word.App;

import razerdp.basepopup.BasePopupWindow;

public class WritingLevelPopup extends BasePopupWindow {
    private BtnClick btnClick;
    FrameLayout iv_popup_deleted;
    TextView text_beginner;
    TextView text_medium;
    TextView text_higher;

    public WritingLevelPopup(Context context) {
        super(context);
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        text_beginner = findViewById(R.id.text_beginner);
        text_medium = findViewById(R.id.text_medium);
        text_higher = findViewById(R.id.text_higher);

        // getLevel may be read up to three times. Any value other than 1, 2 or 3 matches no
        // branch, so all three buttons keep the styles the layout gives them.
        if (App.getInstance().getLevel() == 1) {
            // Each branch styles all three buttons, so the result does not depend on the layout's
            // default backgrounds or colors.
            text_beginner.setBackgroundResource(R.mipmap.iv_btn_blue);
            text_beginner.setTextColor(ContextCompat.getColor(context, R.color.white));
            text_medium.setBackgroundResource(R.mipmap.iv_btn_stroke);
            text_medium.setTextColor(ContextCompat.getColor(context, R.color.c_40ADFF));
            text_higher.setBackgroundResource(R.mipmap.iv_btn_stroke);
            text_higher.setTextColor(ContextCompat.getColor(context, R.color.c_40ADFF));
        } else if (App.getInstance().getLevel() == 2) {
            text_medium.setBackgroundResource(R.mipmap.iv_btn_blue);
            text_medium.setTextColor(ContextCompat.getColor(context, R.color.white));
            text_beginner.setBackgroundResource(R.mipmap.iv_btn_stroke);
            text_beginner.setTextColor(ContextCompat.getColor(context, R.color.c_40ADFF));
            text_higher.setBackgroundResource(R.mipmap.iv_btn_stroke);
            text_higher.setTextColor(ContextCompat.getColor(context, R.color.c_40ADFF));
        } else if (App.getInstance().getLevel() == 3) {
            text_higher.setBackgroundResource(R.mipmap.iv_btn_blue);
            text_higher.setTextColor(ContextCompat.getColor(context, R.color.white));
            text_beginner.setBackgroundResource(R.mipmap.iv_btn_stroke);
            text_beginner.setTextColor(ContextCompat.getColor(context, R.color.c_40ADFF));
            text_medium.setBackgroundResource(R.mipmap.iv_btn_stroke);
            text_medium.setTextColor(ContextCompat.getColor(context, R.color.c_40ADFF));
        }

        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_beginner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits inside the null check, so with no callback set, tapping a level
                // leaves the popup open, unlike the close frame.
                if (btnClick != null) {
                    // The numbers sent here match those compared against getLevel above: 1 for
                    // text_beginner, 2 for text_medium and 3 for text_higher.
                    btnClick.click(1);
                    dismiss();
                }

            }
        });

        text_medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(2);
                    dismiss();
                }
            }
        });

        text_higher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(3);
                    dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_writing_level);
    }

    /**
     * The listeners read the field when a level is tapped, so the callback can be set any time
     * before the user chooses. Returns this for chaining.
     */
    public WritingLevelPopup setBtnClick(WritingLevelPopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click(int level);
    }
}
