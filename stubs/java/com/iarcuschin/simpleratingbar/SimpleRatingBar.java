package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar), which no registry here serves:
 * Android's RatingBar (5 stars by default, android:numStars in a layout) in whole-star steps, with
 * the library's setIndicator. setRating and getRating are RatingBar's.
 */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStepSize(1f);
    }

    /** true: shows the rating only; false: the user sets it by touch. */
    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
