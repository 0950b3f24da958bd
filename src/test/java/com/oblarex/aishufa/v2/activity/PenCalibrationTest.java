/*
 * Drives the pen calibration screen and the screens that lead to it, with pen input replayed from
 * dot files through Pen.write. Every activity is opened through open, which records its
 * controller. tearDown closes the controllers in reverse order and resets the static pen, page and
 * stroke state held by App, Api, Constants and BaseApplication, so no test sees another test's
 * strokes. The calibration offset is saved in SPUtils under OFFICE_X and OFFICE_Y, and a stroke
 * written after saving is checked for the shift.
 */
package com.oblarex.aishufa.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.draw.Constants;
import com.oblarex.aishufa.draw.SFSyncDrawView;
import com.oblarex.aishufa.draw.ui.ReviewV3Activity;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Pen;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.widget.CompareV2View;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pen trace calibration (BijiChangeActivity): the strokes written on it, and the offset it stores,
 * which moves every later dot.
 */
@RunWith(RobolectricTestRunner.class)
public class PenCalibrationTest {
    private App app;
    /**
     * Controllers of every activity open built, in opening order; tearDown closes them from the
     * last opened back to the first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        StandInServer.User u = Screens.signIn();
    }

    @After
    public void tearDown() {
        // Undoes everything the tests change that outlives an activity: the pen, the device name,
        // open screens, static Api and BaseApplication flags, the current page, and the stroke
        // lists.
        Pen.off();
        App.setmDeviceName(null);
        // Closes in reverse opening order, so each screen goes down before the screen that opened
        // it.
        for (int n = opened.size() - 1; n >= 0; n--) opened.get(n).close();
        Constants.Companion.setTopResumedActivity(null);
        Api.isBIJI = false;
        Api.isSync = false;
        App.rangeInfo = null;
        app.nowBijiStrokes.clear();
        app.resetPage();
        BaseApplication.isLoadAct = false;
        BaseApplication.nowPageId = -1;
        BaseApplication.pointNowDrawArray.clear();
    }

    /**
     * Goes from home to the personal centre to calibration, nudges the trace right twice and
     * saves, then writes the same stroke again and checks that the stored cell moved by 0.2 on x
     * only.
     */
    @Test
    public void twoNudgesRightMoveTheNextDotByTwoTenths() throws Exception {
        MainV2Activity home = open(MainV2Activity.class, null);
        // A pen whose name has "Smart" offers calibration.
        App.setmDeviceName("KC-Smart-0001");
        Pen.write(null);
        home.findViewById(R.id.frame_v2_information).performClick();
        InformationV2Activity centre = open(InformationV2Activity.class, next(InformationV2Activity.class));
        View row = centre.findViewById(R.id.biji);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        BijiChangeActivity a = open(BijiChangeActivity.class, next(BijiChangeActivity.class));
        // A non-zero width shows that the trace view was laid out before any stroke is drawn on
        // it.
        assertTrue(a.findViewById(R.id.compare_v2).getWidth() > 0);

        Pen.write("/pen/one_stroke.dots");
        // The stroke is recorded unshifted in app.nowBijiStrokes, as one list of dot strings per
        // stroke.
        assertEquals(Collections.singletonList(Arrays.asList("14.71,12.35,300", "14.71,17.06,320")), app.nowBijiStrokes);
        // Two view_right clicks add 0.2 to x in total, which text_ok saves as OFFICE_X while
        // OFFICE_Y stays 0, and then the screen finishes.
        a.findViewById(R.id.view_right).performClick();
        a.findViewById(R.id.view_right).performClick();
        a.findViewById(R.id.text_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0.2f, SPUtils.getInstance(app).getFloat("OFFICE_X"), 1e-6);
        assertEquals(0f, SPUtils.getInstance(app).getFloat("OFFICE_Y"), 1e-6);
        // Takes the calibration controller off the list before running its lifecycle down, so
        // tearDown does not close it a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();

        // Back in the personal centre, the same stroke on paper page 12 lands two tenths right.
        opened.get(opened.size() - 1).pause().resume();
        // After the centre is paused and resumed it is the resumed screen again, so this stroke is
        // handled there and starts the review screen.
        Pen.write("/pen/one_stroke.dots");
        SFSyncDrawView review = open(ReviewV3Activity.class, next(ReviewV3Activity.class)).findViewById(R.id.review);
        StandInServer.idleUntil(() -> review.getInfo() != null);
        ReqPageInfo.RangeInfo cell = review.getInfo().form_def_list.get(0).form_range_list.get(0);
        // The same stroke with the saved offset added to x: 14.71 + 0.2 = 14.91, and the y values
        // are unchanged.
        assertEquals(Collections.singletonList(Arrays.asList("14.91,12.35,300", "14.91,17.06,320")), cell.coordinate_list);
    }

    @Test
    public void aRecordsRowIsLoadedAndAStrokeInItTakesItsCell() throws Exception {
        Intent record = new Intent(app, BijiChangeActivity.class);
        // The Integer casts select the Serializable putExtra overload instead of the int one.
        record.putExtra("code_id", (Integer) 1001001);
        record.putExtra("page_id", (Integer) 5001);
        record.putExtra("unit_id", (Integer) 7001);
        open(MainV2Activity.class, null);
        open(BijiChangeActivity.class, record);
        // The page info arrives asynchronously; the page id and the last down x are checked only
        // once it is set.
        StandInServer.idleUntil(() -> app.getPageInfo() != null);
        assertEquals(1, app.getPageID());
        assertEquals(10f, app.getLastDownX(), 0);

        Pen.write("/pen/one_stroke.dots");
        assertEquals(8001, App.rangeInfo.form_range_id);
        assertEquals(1, app.nowBijiStrokes.size());
    }

    /**
     * Cancel returns to the offsets saved before opening (0.5 and -0.3) after a nudge left and a
     * nudge up, and clears the recorded strokes; btn_default then stores 0 for both.
     */
    @Test
    public void cancelTakesBackTheNudgesAndDefaultStoresNoOffset() throws Exception {
        // Offsets saved before the screen opens are the ones it starts from and the ones cancel
        // restores.
        SPUtils.getInstance(app).put("OFFICE_X", 0.5f);
        SPUtils.getInstance(app).put("OFFICE_Y", -0.3f);
        open(MainV2Activity.class, null);
        BijiChangeActivity a = open(BijiChangeActivity.class, null);
        Pen.write("/pen/one_stroke.dots");
        a.findViewById(R.id.view_left).performClick();
        a.findViewById(R.id.view_top).performClick();
        a.findViewById(R.id.text_cancel).performClick();
        assertEquals(0.5f, a.getOfficeX(), 1e-6);
        assertEquals(-0.3f, a.getOfficeY(), 1e-6);
        assertTrue(app.nowBijiStrokes.isEmpty());

        a.findViewById(R.id.btn_default).performClick();
        assertEquals(0f, SPUtils.getInstance(app).getFloat("OFFICE_X"), 0);
        assertEquals(0f, SPUtils.getInstance(app).getFloat("OFFICE_Y"), 0);
    }

    /**
     * Native graphics so that views draw real pixels into the bitmaps that ink counts.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTraceIsDrawnAfterTheWindowIsAttachedAgain() throws Exception {
        open(MainV2Activity.class, null);
        BijiChangeActivity a = open(BijiChangeActivity.class, null);
        // The older comparison view, in the same window.
        CompareV2View older = new CompareV2View(a);
        a.addContentView(older, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        View trace = a.findViewById(R.id.compare_v2);
        // Both drawn, the window taken off the screen and put back, both drawn again.
        ink(trace);
        ink(older);
        // Removing and re-adding the decor view detaches and reattaches every view in the window.
        View decor = a.getWindow().getDecorView();
        a.getWindowManager().removeViewImmediate(decor);
        a.getWindowManager().addView(decor, a.getWindow().getAttributes());
        shadowOf(Looper.getMainLooper()).idle();
        ink(trace);
        ink(older);

        Pen.write("/pen/one_stroke.dots");
        // The older view is drawn on directly through drawStroke and the calibration view by the
        // pen stroke; both must still show ink after being reattached.
        older.drawStroke(0, 300, 10, 10);
        older.drawStroke(1, 300, 20, 20);
        assertTrue(ink(trace) > 0);
        assertTrue(ink(older) > 0);
    }

    /** Dark pixels of the view as drawn. */
    private static int ink(View v) {
        // Counts pixels that are more than half opaque and have red below 0x80; a view with zero
        // width or height makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        int ink = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (Color.alpha(drawn.getPixel(x, y)) > 0x80 && Color.red(drawn.getPixel(x, y)) < 0x80) ink++;
        return ink;
    }

    /**
     * Builds the screen through setup and records its controller for tearDown; the intent may be
     * null.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Waits for a started intent, takes it off the queue and checks that it targets c, so the next
     * open builds the screen the app actually started.
     */
    private Intent next(Class<? extends Activity> c) {
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
