package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for AndRatingBar (per.wsj.library), which no registry here serves. The app calls only
 * setNumStars and setRating, which Android's RatingBar has; android:isIndicator in the layout
 * makes it display-only.
 */
public class AndRatingBar extends RatingBar {

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
