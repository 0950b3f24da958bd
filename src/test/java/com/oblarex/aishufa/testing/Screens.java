package com.oblarex.aishufa.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Following the app from screen to screen. */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** Creates, starts and resumes the screen for this intent, until {@link #closeAll()}. */
    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens opened by {@link #open}, newest first, so that none stays registered on
     * EventBus for the next test.
     */
    public static void closeAll() {
        for (int n = OPEN.size() - 1; n >= 0; n--) OPEN.get(n).close();
        OPEN.clear();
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
