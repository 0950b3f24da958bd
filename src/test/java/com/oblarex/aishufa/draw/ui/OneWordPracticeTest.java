package com.oblarex.aishufa.draw.ui;

import static com.oblarex.aishufa.testing.Screens.closeAll;
import static com.oblarex.aishufa.testing.Screens.find;
import static com.oblarex.aishufa.testing.Screens.next;
import static com.oblarex.aishufa.testing.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midatix.blesdk.manager.MidaTixBleManager;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqDelete1word;
import com.oblarex.aishufa.request.ReqPage1Word;
import com.oblarex.aishufa.request.ReqStrokeUpload;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.v2.activity.OneWordActivity;
import com.oblarex.aishufa.v2.activity.WordPreviewV2Activity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One-word practice as the app joins it: the first pen dot on page 109 opens OneWordActivity, a
 * word there opens WordPreviewV2Activity (type 3), whose start button asks ReqPage1Word and opens
 * ReviewOneActivity; the pen's dots (pen/one_word.dots: 人 in two cells) fill its slots, which the
 * server stand-in scores. Drawing is native, so that the slots' ink can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneWordPracticeTest {
    private App app;
    private StandInServer.User user;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        user = Screens.signIn();
        System.setProperty("pen.dots", new File(getClass().getResource("/pen/one_word.dots").toURI()).getPath());
    }

    @After
    public void tearDown() {
        closeAll();
        MidaTixBleManager.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("pen.dots");
        Api.isOne = false;
        Api.recordBeanList.clear();
        App.isConnected = false;
        App.level = 1;
        BaseApplication.nowPageId = -1;
    }

    @Test
    public void twoSlotsWrittenAreDrawnAndScoredRescoredByLevelThenClearEmptiesTheGrid() throws Exception {
        ReviewOneActivity review = practise();
        List<ReqPage1Word.Data.RecordBean> slots = review.getAllDrawList();

        RecyclerView grid = review.findViewById(R.id.rv_compare);
        // 人 crosses the middle of its cell, so the slot, as big as a cell, has ink in its middle.
        for (int n = 0; n < 2; n++) assertTrue(inkInTheMiddle(grid.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.mSfOneDrawView)) > 0);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mSfOneDrawView).performClick();
        StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CompareV2Dialog);
        assertEquals(3, slots.get(1).STAR);
        ShadowDialog.getLatestDialog().dismiss();

        // 85 points: three stars at level 1, two at level 3.
        review.findViewById(R.id.level).performClick();
        review.getWritingLevelPopup().findViewById(R.id.text_higher).performClick();
        StandInServer.idleUntil(() -> slots.get(0).STAR == 2 && slots.get(1).STAR == 2);

        review.findViewById(R.id.clear).performClick();
        review.getClearHandwritingPopup().findViewById(R.id.text_success).performClick();
        StandInServer.idleUntil(() -> slots.get(0).Base_COORDINATE == null);
        assertEquals(168, slots.size());
        for (ReqPage1Word.Data.RecordBean slot : slots) {
            assertNull(slot.Base_COORDINATE);
            assertEquals(0, slot.STAR);
        }
        StandInServer.Answer<ReqPage1Word.Data> saved = new StandInServer.Answer<>();
        new ReqPage1Word(new ReqPage1Word.Params("101", "1101", user.aiUser.user_id), saved, null).request();
        assertEquals(0, saved.await().recordList.size());
    }

    @Test
    public void afterPracticeClosesTheNextPage109DotOpensTheWordPickerAgain() throws Exception {
        app.initKaixinSDK();
        Intent practice = new Intent(app, ReviewOneActivity.class).putExtra("word", "人").putExtra("wordid", 1101);
        Robolectric.buildActivity(ReviewOneActivity.class, practice).setup().close();

        connectPen();
        next(OneWordActivity.class);
    }

    @Test
    public void dotsHeldWhileTheDaysLimitRefusedThePageAreNotDrawnOnceItIsLookedUpAgain() throws Exception {
        // Over the day's limit, the lookup of the page the pen writes 人 on is refused (1052).
        List<ReqStrokeUpload.HwrlistBean> day = new ArrayList<>();
        for (int n = 0; n < 200; n++)
            day.add(new ReqStrokeUpload.HwrlistBean(user.aiUser.user_id + "_7003_8021_1101_" + (System.currentTimeMillis() + n), Collections.singletonList("12.35,12.35,300")));
        new ReqStrokeUpload(new ReqStrokeUpload.Params(user.aiUser.user_id, day)).requestAsync();
        app.initKaixinSDK();
        ReviewOneActivity review = open(ReviewOneActivity.class, new Intent(app, ReviewOneActivity.class).putExtra("word", "人").putExtra("wordid", 1101));
        connectPen();
        StandInServer.idleUntil(() -> "今天已经练了很多字了，休息一下吧".equals(Screens.latestToast()));

        // That word's writing cleared, the pen comes back to the page (another screen reset it).
        new ReqDelete1word(new ReqDelete1word.Params(user.aiUser.user_id, 1101)).requestAsync();
        MidaTixBleManager.getInstance().disconnect();
        BaseApplication.nowPageId = -1;
        connectPen();
        List<ReqPage1Word.Data.RecordBean> slots = review.getAllDrawList();
        StandInServer.idleUntil(() -> slots.get(1).Base_COORDINATE != null && slots.get(1).Base_COORDINATE.size() == 2);
        assertNull(slots.get(2).Base_COORDINATE);
    }

    /**
     * From the home screen with the pen: its first dot opens the word picker, 人 opens its preview,
     * "start practice" opens the practice, and the pen, connected again, writes two slots there.
     * Returns once the first slot has been scored (moving to the second does it).
     */
    private ReviewOneActivity practise() throws Exception {
        open(MainV2Activity.class, new Intent(app, MainV2Activity.class));
        connectPen();
        OneWordActivity words = open(OneWordActivity.class, next(OneWordActivity.class));
        StandInServer.idleUntil(() -> find(words.getWindow().getDecorView(), "人") != null);
        View word = find(words.getWindow().getDecorView(), "人");
        while (!word.hasOnClickListeners()) word = (View) word.getParent();
        word.performClick();

        Intent preview = next(WordPreviewV2Activity.class);
        assertEquals(3, preview.getIntExtra("type", 0));
        open(WordPreviewV2Activity.class, preview).findViewById(R.id.text_start).performClick();
        ReviewOneActivity review = open(ReviewOneActivity.class, next(ReviewOneActivity.class));
        assertEquals("人", ((TextView) review.findViewById(R.id.text_word)).getText().toString());

        MidaTixBleManager.getInstance().disconnect();
        connectPen();
        List<ReqPage1Word.Data.RecordBean> slots = review.getAllDrawList();
        StandInServer.idleUntil(() -> slots.get(0).STAR > 0 && slots.get(1).Base_COORDINATE != null && slots.get(1).Base_COORDINATE.size() == 2);
        assertEquals(3, slots.get(0).STAR);
        assertEquals(2, slots.get(0).Base_COORDINATE.size());
        assertEquals(0, slots.get(1).STAR);
        assertTrue(slots.get(0).hwrScoreID.startsWith(user.aiUser.user_id + "_7003_8021_1101_"));
        assertTrue(slots.get(1).hwrScoreID.startsWith(user.aiUser.user_id + "_7003_8022_1101_"));
        return review;
    }

    /** Inked (dark, on the slot's light background) pixels in the middle ninth of the slot's view. */
    private static int inkInTheMiddle(View slot) {
        Bitmap drawn = Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888);
        slot.draw(new Canvas(drawn));
        int ink = 0;
        for (int x = drawn.getWidth() / 3; x < drawn.getWidth() * 2 / 3; x++)
            for (int y = drawn.getHeight() / 3; y < drawn.getHeight() * 2 / 3; y++)
                if (Color.red(drawn.getPixel(x, y)) < 0x80) ink++;
        return ink;
    }

    private void connectPen() throws Exception {
        MidaTixBleManager.getInstance().connectDevice(null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
