package com.oblarex.aishufa.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.database.DbManager;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.activity.StrokeRadicalActivity;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseApplication;
import com.oblarex.aishufa.word.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/** The home screen after login: profile, writing stats, tiles and the writing level. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private App app;

    @Before
    public void setUp() {
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // App.level is static and outlives the test, so it is reset to 1 here.
        App.level = 1;
    }

    @Test
    public void showsProfileAndStatsOpensATileAndKeepsTheLevel() {
        StandInServer.User u = Screens.signIn();
        // One word written on the first page's first range, uploaded as the app uploads strokes.
        DbManager.getInstance().addStroke(1, 1, 1, 1, new ArrayList<>(Collections.singletonList("12.0,20.0,300")),
                u.aiUser.user_id + "_7001_8001_" + System.currentTimeMillis());
        // The upload runs before home is built, so the stats the screen fetches already count this
        // word.
        BaseApplication.shufaBijiUpload(null);

        ActivityController<MainV2Activity> home = Robolectric.buildActivity(MainV2Activity.class).setup();
        MainV2Activity a = home.get();
        // Waits on both the uid and the day count, so the profile and the stats have both been
        // applied before any assertion reads them.
        StandInServer.idleUntil(() -> text(a, R.id.text_uid).equals("UID:" + u.userId) && text(a, R.id.text_day).equals("1天"));
        assertEquals("书法用户" + u.userId, text(a, R.id.text_user));
        assertEquals("1字", text(a, R.id.text_sum));
        assertEquals("1字", text(a, R.id.text_day_num));

        RecyclerView tiles = a.findViewById(R.id.recycler_home);
        // The tile at adapter position 1 is the one expected to open StrokeRadicalActivity.
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(StrokeRadicalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.entry_level).performClick();
        // The level popup is found through the application shadow; text_higher raises the level.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_higher).performClick();
        assertEquals("大师级", text(a, R.id.text_level));
        // The first screen is torn down before the rebuild, so the second one can only show the
        // level that was kept.
        home.pause().stop().destroy();
        ActivityController<MainV2Activity> again = Robolectric.buildActivity(MainV2Activity.class).setup();
        assertEquals("大师级", text(again.get(), R.id.text_level));
        again.pause().stop().destroy();
    }

    @Test
    public void withoutAUserHomeGoesToLogin() {
        // With no user set, home must not stay open.
        app.setUser(null);
        ActivityController<MainV2Activity> home = Robolectric.buildActivity(MainV2Activity.class).setup();
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Besides starting login, home finishes itself so back does not return to it.
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
    }

    private static String text(MainV2Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
