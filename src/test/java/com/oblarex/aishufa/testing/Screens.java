package com.oblarex.aishufa.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Walks the app's screens as a user does: a signed-in user on the home screen, a tap on one of its
 * tiles, the screens the app starts, items of their lists.
 */
public final class Screens {

    private Screens() {
    }

    /** Signs a new user in (kept as the login screen keeps it), taps the home tile with this title and opens the screen it starts. */
    public static <T extends Activity> T openTile(String title, Class<T> screen) {
        StandInServer.User u = StandInServer.signedInUser();
        App app = (App) RuntimeEnvironment.getApplication();
        SPUtils.getInstance(app).putCode(u.authToken, u.userId, u.authCode);
        app.setUser(u.aiUser);
        MainV2Activity home = Robolectric.buildActivity(MainV2Activity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recycler_home);
        for (int n = 0; ; n++) {
            View tile = item(tiles, n);
            if (title.equals(((TextView) tile.findViewById(R.id.text_home_item)).getText().toString())) {
                tile.performClick();
                return follow(screen);
            }
        }
    }

    /** Opens the screen the app started last, which must be of this class. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The item at this position once the list holds it and has scrolled it into view. */
    public static View item(RecyclerView list, int position) {
        StandInServer.idleUntil(() -> {
            if (position < list.getAdapter().getItemCount()) list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
