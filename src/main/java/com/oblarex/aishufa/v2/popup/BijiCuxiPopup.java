/*
 * Shows four tappable text options whose glyphs are drawn progressively bolder to preview a stroke
 * thickness, and reports the chosen option through a BtnClick callback. The TextViews are looked
 * up in field initializers. Java runs those after super(context) returns and before the rest of
 * the constructor, so they depend on the popup's content view already existing by then. The
 * constructor first styles each option's paint and then attaches its click handler. The listener
 * from setBtnClick is read only at tap time, so it may be set after construction.
 */
package com.oblarex.aishufa.v2.popup;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class BijiCuxiPopup extends BasePopupWindow {

    private BijiCuxiPopup.BtnClick btnClick;
    TextView text_beginner = findViewById(R.id.text_beginner);
    TextView text_medium = findViewById(R.id.text_medium);
    TextView text_higher = findViewById(R.id.text_higher);
    TextView text_cu = findViewById(R.id.text_cu);

    public BijiCuxiPopup(Context context) {
        super(context);
        // FILL_AND_STROKE with a growing stroke width (0, 1, 2, 3 pixels) thickens the glyph
        // outlines, so each option looks heavier than the one before it. A width of 0 means a
        // hairline in Android's Paint.
        TextPaint paint1 = text_beginner.getPaint();
        paint1.setStyle(Paint.Style.FILL_AND_STROKE);
        //画笔宽度
        paint1.setStrokeWidth(0);
        TextPaint paint2 = text_medium.getPaint();
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        //画笔宽度
        paint2.setStrokeWidth(1f);
        TextPaint paint3 = text_higher.getPaint();
        paint3.setStyle(Paint.Style.FILL_AND_STROKE);
        //画笔宽度
        paint3.setStrokeWidth(2f);
        TextPaint paint4 = text_cu.getPaint();
        paint4.setStyle(Paint.Style.FILL_AND_STROKE);
        //画笔宽度
        paint4.setStrokeWidth(3);
        text_beginner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the callback and dismiss() sit inside this check, so with no listener set a
                // tap leaves the popup open; the same holds for the three handlers below.
                if (btnClick != null) {
                    btnClick.click(1,"极细");
                    dismiss();
                }
            }
        });
        text_medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(2,"细");
                    dismiss();
                }
            }
        });
        text_higher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(3,"适中");
                    dismiss();
                }
            }
        });
        text_cu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(4,"粗");
                    dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_biji_cuxi);
    }


    /**
     * Returns this so the call can be chained onto the constructor; passing null makes taps on the
     * options do nothing.
     */
    public BijiCuxiPopup setBtnClick(BijiCuxiPopup.BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    /**
     * level rises with the preview stroke width, 1 to 4; label carries the matching text.
     */
    public interface BtnClick {
        void click(int level,String label);
    }


}
