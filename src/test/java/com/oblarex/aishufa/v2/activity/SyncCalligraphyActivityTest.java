package com.oblarex.aishufa.v2.activity;

import static com.oblarex.aishufa.testing.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.ui.activities.WebInfoActivity;
import com.oblarex.aishufa.ui.view.MyJzvdStd;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.word.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The textbook course from the home tile: textbooks, a textbook's lessons and words, the chapter
 * report, and a word's preview with its video.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncCalligraphyActivityTest {
    /**
     * Base URL returned by StandInServer.start, from which the expected media and report URLs are
     * built.
     */
    private String server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        App.isConnected = false;
    }

    @Test
    public void textbookLessonWordThenItsPreview() {
        App.isConnected = true;
        SyncCalligraphyActivity sync = Screens.openTile("同步练字", SyncCalligraphyActivity.class);
        RecyclerView books = sync.findViewById(R.id.recycler_textbook);
        RecyclerView lessons = sync.findViewById(R.id.recycler_textbook_content);
        assertEquals("一年级上册", text(item(books, 0), R.id.textbook_name));
        assertEquals("下册", text(item(books, 1), R.id.textbook_name));
        // The second lesson row, labelled 第2课, holds its own word list, whose second word is 日.
        assertEquals("第2课", text(item(lessons, 1), R.id.text_chapter_name));
        RecyclerView words = item(lessons, 1).findViewById(R.id.recycler_item_text);
        assertEquals("日", text(item(words, 1), R.id.text_word));
        // The loader is dismissed from a timer thread.
        StandInServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The click's intent passes course 101 and section 1104 to the preview as strings.
        item(words, 1).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Bundle extras = preview.getExtras();
        assertEquals(1, extras.getInt("type"));
        assertEquals("日", extras.getString("word"));
        assertEquals("101", extras.getString("courseId"));
        assertEquals("1104", extras.getString("sectionId"));

        WordPreviewV2Activity word = Screens.follow(WordPreviewV2Activity.class);
        View shown = word.getWindow().getDecorView();
        StandInServer.idleUntil(() -> text(shown, R.id.text_pinyin).length() > 0);
        assertEquals("rì", text(shown, R.id.text_pinyin));
        assertEquals("独体字 笔画4画", text(shown, R.id.text_structure));
        assertEquals(server + "media/word.mp4", ((MyJzvdStd) word.findViewById(R.id.jzvd_video)).jzDataSource.getCurrentUrl());
    }

    @Test
    public void tappedTextbookShowsItsLessonsReportsAndRecords() {
        // App.isConnected stays false here, so a word tap goes to the connect flow.
        SyncCalligraphyActivity sync = Screens.openTile("同步练字", SyncCalligraphyActivity.class);
        RecyclerView books = sync.findViewById(R.id.recycler_textbook);
        RecyclerView lessons = sync.findViewById(R.id.recycler_textbook_content);
        // Binds lesson row 1 of the first textbook before the second textbook is tapped, so the
        // count of 1 awaited below reflects the switch.
        item(lessons, 1);
        item(books, 1).performClick();
        StandInServer.idleUntil(() -> lessons.getAdapter().getItemCount() == 1);
        RecyclerView words = item(lessons, 0).findViewById(R.id.recycler_item_text);
        assertEquals("大", text(item(words, 1), R.id.text_word));

        item(lessons, 0).findViewById(R.id.text_chapter_report).performClick();
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebInfoActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(server + "p-account/chapterreport?userId=" + App.getInstance().getUser_2().user_id
                        + "&courseid=102&lessonid=21&gkUid=" + SPUtils.getInstance(sync).getUserId(),
                report.getStringExtra("url"));
        assertEquals("章节报告", report.getStringExtra("title"));

        sync.findViewById(R.id.sync_record).performClick();
        Intent records = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShufaPractiseActivity.class.getName(), records.getComponent().getClassName());
        // formType 0, the same value PractiseRecordsTest passes to open the first type.
        assertEquals(0, records.getIntExtra("formType", -1));

        // Without a pen a word starts the connect flow instead.
        item(words, 1).performClick();
        // No activity starts; the popup holding text_start_connect shows instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(popupShows(sync, R.id.text_start_connect));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether a popup over this screen shows a view with this id. */
    private static boolean popupShows(Activity screen, int id) {
        // Checks every window root except the screen's own, and counts a root only when it holds
        // the id and is shown.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews())
            if (root != screen.getWindow().getDecorView() && root.findViewById(id) != null && root.isShown()) return true;
        return false;
    }
}
