package com.oblarex.aishufa.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** Following the app from screen to screen. */
public final class Screens {
    private Screens() {
    }

    /** Idles until the app starts an activity, which must be c; returns its intent. */
    public static Intent next(Class<? extends Activity> c) {
        StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shown TextView under v with this text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
                View found = find(((ViewGroup) v).getChildAt(n), text);
                if (found != null) return found;
            }
        return null;
    }
}
