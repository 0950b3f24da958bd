package com.oblarex.aishufa.v2.activity;

import static com.oblarex.aishufa.testing.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.adapter.StrokeRadicalAdapter;
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean;
import com.oblarex.aishufa.word.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The stroke and radical course from the home tile: words shown as images, previewed by their
 * image and section.
 */
@RunWith(RobolectricTestRunner.class)
public class StrokeRadicalActivityTest {
    /**
     * Base URL returned by StandInServer.start; the image URLs in word extras are built on it.
     */
    private String server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // isConnected is static, so it is reset to stop it leaking into later tests.
        App.isConnected = false;
    }

    @Test
    public void wordImageOpensItsPreview() {
        App.isConnected = true;
        StrokeRadicalActivity strokes = Screens.openTile("笔画偏旁", StrokeRadicalActivity.class);
        RecyclerView lessons = strokes.findViewById(R.id.recycler_textbook_content);
        // First word of the first lesson, taken from the word list nested in that lesson's row.
        View word = item(item(lessons, 0).findViewById(R.id.recycler_item_text), 0);
        assertEquals(View.VISIBLE, word.findViewById(R.id.image_word).getVisibility());

        word.performClick();
        // peekNextStartedActivity reads the intent without removing it from the queue.
        Bundle extras = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getExtras();
        // Here type is 2 and word carries the image URL, whereas the textbook course in
        // SyncCalligraphyActivityTest sends type 1 with the character itself.
        assertEquals(2, extras.getInt("type"));
        assertEquals(server + "img/heng.png", extras.getString("word"));
        assertEquals("3101", extras.getString("sectionId"));

        WordPreviewV2Activity preview = Screens.follow(WordPreviewV2Activity.class);
        TextView pinyin = preview.findViewById(R.id.text_pinyin);
        // The pinyin is filled in once the preview's request returns.
        StandInServer.idleUntil(() -> pinyin.length() > 0);
        assertEquals("héng", pinyin.getText().toString());
    }

    @Test
    public void strokeRadicalRowsShowTheSectionsSetWithTheirTitles() {
        // A bare Activity hosts the list, so the adapter is tested without the course screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        StrokeRadicalAdapter adapter = new StrokeRadicalAdapter(host);
        rows.setAdapter(adapter);
        host.setContentView(rows);
        // One title with one section gives that title's row exactly one word.
        adapter.setData(Arrays.asList("笔画"), Arrays.asList(new SyncCourseDetailBean.LessonsBean.SectionBean(3101, "横", "")));
        RecyclerView words = item(rows, 0).findViewById(R.id.recycler_item_text);
        assertEquals(1, words.getAdapter().getItemCount());
    }

    @Test
    public void controlTrainingHasNoVideo() {
        App.isConnected = true;
        StrokeRadicalActivity strokes = Screens.openTile("笔画偏旁", StrokeRadicalActivity.class);
        RecyclerView lessons = strokes.findViewById(R.id.recycler_textbook_content);
        // First word of the second lesson row; this entry has no video, so the click shows a toast
        // and starts nothing.
        View line = item(item(lessons, 1).findViewById(R.id.recycler_item_text), 0);
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ToastUtils shows its text in a view of its own.
        assertEquals("控笔训练暂无视频", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
