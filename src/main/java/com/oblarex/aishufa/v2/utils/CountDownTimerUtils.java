package com.oblarex.aishufa.v2.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a TextView: while it runs the view shows "prefix(N)", greyed and not clickable;
 * at the end it shows the finish text and is clickable again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView textView;
    private final String prefix;
    private final String finishText;
    private final int normalColor;

    public CountDownTimerUtils(TextView textView, String prefix, String finishText, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.prefix = prefix;
        this.finishText = finishText;
        this.normalColor = textView.getCurrentTextColor();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        textView.setTextColor(Color.GRAY);
        textView.setText(prefix + "(" + (millisUntilFinished + 999) / 1000 + ")");
    }

    @Override
    public void onFinish() {
        textView.setText(finishText);
        textView.setClickable(true);
        textView.setTextColor(normalColor);
    }
}
