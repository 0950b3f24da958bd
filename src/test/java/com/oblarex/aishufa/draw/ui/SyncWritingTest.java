package com.oblarex.aishufa.draw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.database.DbManager;
import com.oblarex.aishufa.draw.Constants;
import com.oblarex.aishufa.draw.SFSyncDrawView;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.ReqStrokeUpload;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Pen;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.v2.activity.VideoPlayActivity;
import com.oblarex.aishufa.v2.popup.CompareV2Dialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Writing on paper page 12 (pen page id, sonp 1_1_1_1, page 5001) as the app joins it: the pen's
 * first dot opens ReviewV3Activity over the screen in front, the page's row 7001 shows the ink in
 * its cells (人 in 8001, 口 in 8003), and the server stand-in scores what was uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncWritingTest {
    /**
     * The Robolectric application; its shadow yields the queued activity starts and the latest
     * popup window that the tests click through.
     */
    private App app;
    private StandInServer.User user;
    /**
     * Controllers of every screen built by open, in build order, so that tearDown can close them
     * newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        user = Screens.signIn();
    }

    @After
    public void tearDown() {
        Pen.off();
        // Screens left open would still take pen dots (EventBus) in later tests.
        for (int n = opened.size() - 1; n >= 0; n--) opened.get(n).close();
        // Strokes not yet uploaded would go up under the next test's user.
        DbManager.getInstance().delAllStroke();
        // These are static, so they outlive the test; clearing them gives the next test level 1,
        // sync off, no top screen and no page in hand.
        Constants.Companion.setTopResumedActivity(null);
        Api.isSync = false;
        App.level = 1;
        BaseApplication.isLoadAct = false;
        // With -1 the next test's first pen dot is taken as a new page and looked up again.
        BaseApplication.nowPageId = -1;
        BaseApplication.pointNowDrawArray.clear();
    }

    @Test
    public void twoWordsAreDrawnInTheirCellsUploadedAndTheFirstIsScored() throws Exception {
        SFSyncDrawView review = writeTwoWords();
        // The page's picture, zoomed to the row written in.
        StandInServer.idleUntil(() -> review.getMPageBitmap() != null);
        assertEquals(7001, review.getUnitInfo().form_def_id);
        // Both strokes of 人 as written in cell 8001, stroke by stroke and dot by dot in pen order.
        assertEquals(Arrays.asList(
                Arrays.asList("16.49,11.41,300", "16.02,14.23,320", "13.67,18.00,300"),
                Arrays.asList("12.73,14.23,300", "14.33,16.12,320", "16.21,18.00,300")), range(review, 8001).coordinate_list);
        assertEquals(3, range(review, 8003).coordinate_list.size());
        // Moving on to 口 scored 人: the stand-in's score for strokes a fifth of a cell off.
        assertEquals(2, range(review, 8001).star);
        assertEquals(0, range(review, 8003).star);

        // The strokes reach the stand-in (口's by the upload thread at the latest).
        StandInServer.idleUntil(() -> range(serverPage(), 8003).coordinate_list.size() == 3);
        ReqPageInfo.Data stored = serverPage();
        assertEquals(range(review, 8001).coordinate_list, range(stored, 8001).coordinate_list);
        assertEquals(2, range(stored, 8001).star);
    }

    @Test
    public void theMasterLevelRescoresTheRowWithFewerStars() throws Exception {
        SFSyncDrawView review = writeTwoWords();
        ReviewV3Activity a = (ReviewV3Activity) review.getContext();
        // The level button opens a popup; text_higher picks the master level, shown as 大师级 with
        // app level 3.
        a.findViewById(R.id.level).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_higher).performClick();
        assertEquals("大师级", ((TextView) a.findViewById(R.id.text_level)).getText().toString());
        assertEquals(3, app.getLevel());
        StandInServer.idleUntil(() -> range(review, 8001).level == 3);
        assertEquals(1, range(review, 8001).star);
    }

    @Test
    public void penTapsOpenTheComparisonAndTheCourseAndHintOutsideTheRowAndAFingerTapCompares() throws Exception {
        SFSyncDrawView review = writeTwoWords();
        ReviewV3Activity a = (ReviewV3Activity) review.getContext();
        // The taps file hits, in turn, a point outside every row, the course box and 人's note box;
        // the checks below follow that order.
        Pen.write("/pen/sync_taps.dots");
        // Outside every row: the hint.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_empty).getVisibility());
        // The course box: its row's video.
        Intent video = next(VideoPlayActivity.class);
        assertEquals("人", video.getStringExtra("name"));
        assertTrue(video.getStringExtra("address").endsWith(".mp4"));
        // The note box of 人: its comparison.
        CompareV2Dialog compare = comparison(null);
        // 棒 with two stars matches the 2 stars 人 was given.
        assertEquals("棒", ((TextView) compare.findViewById(R.id.score)).getText().toString());
        assertEquals(2, ((RatingBar) compare.findViewById(R.id.and_ratin)).getNumStars());
        compare.dismiss();

        // A finger on 口's cell (x 24.115..33.525 of the row's 10..52.345: four ninths along) of the drawn screen.
        review.draw(new Canvas(Bitmap.createBitmap(review.getWidth(), review.getHeight(), Bitmap.Config.ARGB_8888)));
        // Worked example: 80/180 of the width is 4/9, and 10 + 4/9 × 42.345 ≈ 28.82, inside 口's
        // 24.115..33.525.
        float x = review.getWidth() * 80 / 180f, y = review.getHeight() / 2f;
        // Down then up at one point 50 ms later makes a tap, not a drag.
        review.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        review.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Passing the first dialog makes the wait skip it and hold out for a new one.
        CompareV2Dialog second = comparison(compare);
        assertEquals("优", ((TextView) second.findViewById(R.id.score)).getText().toString());
        assertEquals(3, range(review, 8003).star);
    }

    @Test
    public void aRecordReopensTheRowWithItsInkAndStarsAndClearEmptiesItForGood() throws Exception {
        SFSyncDrawView first = writeTwoWords();
        StandInServer.idleUntil(() -> range(serverPage(), 8003).coordinate_list.size() == 3);

        SFSyncDrawView review = openRecord();
        assertEquals(7001, review.getUnitInfo().form_def_id);
        assertEquals(range(first, 8001).coordinate_list, range(review, 8001).coordinate_list);
        assertEquals(2, range(review, 8001).star);

        ReviewV3Activity a = (ReviewV3Activity) review.getContext();
        a.findViewById(R.id.linear_qk).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_success).performClick();
        StandInServer.idleUntil(() -> range(review, 8003).coordinate_list.isEmpty());
        assertTrue(range(review, 8001).coordinate_list.isEmpty());
        assertEquals(0, range(review, 8001).star);

        SFSyncDrawView again = openRecord();
        assertTrue(range(again, 8001).coordinate_list.isEmpty());
        assertTrue(range(again, 8003).coordinate_list.isEmpty());
    }

    @Test
    public void aRecordOfAnotherPageOpenedOverTheScreenShowsItsRow() {
        SFSyncDrawView review = openRecord();
        // The stroke page's row 7002, handed to the open screen (single top).
        opened.get(opened.size() - 1).newIntent(new Intent(app, ReviewV3Activity.class).putExtra("page_id", 5002).putExtra("unit_id", 7002));
        // The new intent reloads the page asynchronously; its first unit turns to 7002 when done.
        StandInServer.idleUntil(() -> review.getInfo().form_def_list.get(0).form_def_id == 7002);
        assertEquals(7002, review.getUnitInfo().form_def_id);
    }

    @Test
    public void afterAPageTheServerDoesNotKnowTheNextPageIsStillDrawn() throws Exception {
        open(MainV2Activity.class, null);
        Pen.write("/pen/unknown_page.dots");
        Intent started = next(ReviewV3Activity.class);
        assertEquals(99, started.getLongExtra("pageId", 0));
        ReviewV3Activity a = open(ReviewV3Activity.class, started);
        StandInServer.idleUntil(() -> !BaseApplication.isLoadAct);

        Pen.write("/pen/sync_two_words.dots");
        SFSyncDrawView review = a.findViewById(R.id.review);
        StandInServer.idleUntil(() -> review.getInfo() != null && range(review, 8003).coordinate_list.size() == 3);
        assertEquals(2, range(review, 8001).coordinate_list.size());
    }

    @Test
    public void theStudyLimitIsShownInsteadOfThePage() throws Exception {
        List<ReqStrokeUpload.HwrlistBean> day = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int n = 0; n < 200; n++)
            day.add(new ReqStrokeUpload.HwrlistBean(user.aiUser.user_id + "_7001_8001_" + (now + n), Collections.singletonList("12.35,12.35,300")));
        new ReqStrokeUpload(new ReqStrokeUpload.Params(user.aiUser.user_id, day)).requestAsync();

        open(MainV2Activity.class, null);
        Pen.write("/pen/sync_two_words.dots");
        ReviewV3Activity a = open(ReviewV3Activity.class, next(ReviewV3Activity.class));
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The limit shows as an alert with study_title and the refusal text in place of the page,
        // and isLoadAct is cleared again.
        assertEquals(a.getString(R.string.study_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("今天已经练了很多字了，休息一下吧", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(BaseApplication.isLoadAct);
    }

    /** Home in front, the pen writes 人 and 口; returns the opened screen's view once 人 is scored. */
    private SFSyncDrawView writeTwoWords() throws Exception {
        open(MainV2Activity.class, null);
        Pen.write("/pen/sync_two_words.dots");
        Intent started = next(ReviewV3Activity.class);
        // 12 is the paper page number the pen's page maps to.
        assertEquals(12, started.getLongExtra("pageId", 0));
        SFSyncDrawView review = open(ReviewV3Activity.class, started).findViewById(R.id.review);
        // A star on 8001 means 人 was scored, which the pen's move on to 口 sets off.
        StandInServer.idleUntil(() -> review.getInfo() != null && range(review, 8001).star > 0);
        return review;
    }

    /**
     * Polls until the newest dialog is a CompareV2Dialog other than before; a null before accepts
     * any.
     */
    private static CompareV2Dialog comparison(CompareV2Dialog before) {
        StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CompareV2Dialog && ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (CompareV2Dialog) ShadowDialog.getLatestDialog();
    }

    /** ReviewV3Activity as the practice records open it for row 7001 of page 5001. */
    private SFSyncDrawView openRecord() {
        // The casts select putExtra(String, Serializable), so each number is stored as a boxed
        // Integer.
        Intent record = new Intent(app, ReviewV3Activity.class);
        record.putExtra("code_id", (Integer) 1001001);
        record.putExtra("page_id", (Integer) 5001);
        record.putExtra("unit_id", (Integer) 7001);
        record.putExtra("word", "人");
        SFSyncDrawView review = open(ReviewV3Activity.class, record).findViewById(R.id.review);
        StandInServer.idleUntil(() -> review.getUnitInfo() != null);
        return review;
    }

    /** Page 5001 as the stand-in keeps it for this user. */
    private ReqPageInfo.Data serverPage() {
        StandInServer.Answer<ReqPageInfo.Data> page = new StandInServer.Answer<>();
        new ReqPageInfo(new ReqPageInfo.Params(user.aiUser.user_id, 5001), page, null).request();
        return page.await();
    }

    private static ReqPageInfo.RangeInfo range(SFSyncDrawView review, int id) {
        return range(review.getInfo(), id);
    }

    /**
     * Searches every unit's ranges and returns the first with that id; a missing id fails the test
     * with that id.
     */
    private static ReqPageInfo.RangeInfo range(ReqPageInfo.Data page, int id) {
        for (ReqPageInfo.UnitInfo u : page.form_def_list)
            for (ReqPageInfo.RangeInfo r : u.form_range_list)
                if (r.form_range_id == id) return r;
        throw new AssertionError("no range " + id);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the screen up to resumed; the controller is kept so tearDown can close it.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Waits until a start is queued, then takes it off the queue, so each start is checked once
     * and in order.
     */
    private Intent next(Class<? extends Activity> c) {
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
