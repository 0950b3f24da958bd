package com.oblarex.aishufa.v2.activity;

import static com.oblarex.aishufa.testing.Screens.closeAll;
import static com.oblarex.aishufa.testing.Screens.find;
import static com.oblarex.aishufa.testing.Screens.next;
import static com.oblarex.aishufa.testing.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.draw.ui.ReviewOneActivity;
import com.oblarex.aishufa.draw.ui.ReviewV3Activity;
import com.oblarex.aishufa.request.ReqPage1Word;
import com.oblarex.aishufa.request.ReqStrokeUpload;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.v2.bean.ShufaReLesson;
import com.oblarex.aishufa.v2.utils.ViewUtils;
import com.oblarex.aishufa.word.App;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Practice records (ShufaPractiseActivity) over what the server stand-in stored from uploaded
 * strokes: types from ReqookTypeList, records from ReqExerciseRecord, a tapped record's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PractiseRecordsTest {
    private App app;
    /**
     * Id of the signed-in AI user; it starts every uploaded record id and is the owner in the
     * upload params.
     */
    private int userId;

    @Before
    public void setUp() {
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        StandInServer.User user = Screens.signIn();
        userId = user.aiUser.user_id;
    }

    @After
    public void tearDown() {
        closeAll();
        // The record and practice screens set these Api fields, which are static, so they are
        // reset after every test.
        Api.recordBeanList.clear();
        Api.wordid = 0;
        Api.isOne = false;
    }

    @Test
    public void twoCharactersAreListedUnderTheirTypeAndATapOpensTheirPage() {
        long now = System.currentTimeMillis();
        // Two records a minute apart on the same day give three rows: one day header, then one row
        // per record.
        write(userId + "_7001_8001_" + (now - 60000));
        write(userId + "_7001_8003_" + now);

        open(MainV2Activity.class, new Intent(app, MainV2Activity.class)).findViewById(R.id.frame_lianzi).performClick();
        ShufaPractiseActivity records = open(ShufaPractiseActivity.class, next(ShufaPractiseActivity.class));
        StandInServer.idleUntil(() -> records.getContentlist().size() == 3);
        assertEquals(Arrays.asList("同步练字", "笔画偏旁", "一字一练"), typeNames(records));
        assertEquals(Arrays.asList(LocalDate.now() + "", "口", "人"), rows(records));

        // A refresh has to replace the rows with new objects holding the same content; comparing
        // by identity shows that the reload happened.
        ShufaReLesson shown = records.getContentlist().get(0);
        ((SmartRefreshLayout) records.findViewById(R.id.refreshlayout)).autoRefresh(0, 0, 1f, false);
        StandInServer.idleUntil(() -> records.getContentlist().get(0) != shown);
        assertEquals(Arrays.asList(LocalDate.now() + "", "口", "人"), rows(records));

        // Position 1 is the first record row, after the day header at 0.
        tap(records, R.id.recycler_record, 1);
        Intent page = next(ReviewV3Activity.class);
        // The extras are read as Serializable, so they compare equal to the boxed expected ids.
        assertEquals(1001001, page.getSerializableExtra("code_id"));
        assertEquals(5001, page.getSerializableExtra("page_id"));
        assertEquals(7001, page.getSerializableExtra("unit_id"));
        assertEquals("口", page.getStringExtra("word"));
    }

    @Test
    public void loadMorePagesThroughTheDaysOnceEachAndAnEmptyTypeShowsTheEmptyView() {
        // One record at noon on each of the last 21 days, today included; noon keeps each time
        // well inside its local day, so every record falls on a different day.
        for (int day = 0; day < 21; day++)
            write(userId + "_7001_8001_" + LocalDate.now().minusDays(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        ShufaPractiseActivity records = records(0);
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshlayout);
        StandInServer.idleUntil(() -> !records.getContentlist().isEmpty());
        // The first page holds 10 days.
        assertEquals(10, days(records).size());
        while (refresh.autoLoadMore()) StandInServer.idleUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(21, days(records).size());
        // All 21 days appear once each, and 42 rows are 21 headers plus 21 records.
        assertEquals(21, new HashSet<>(days(records)).size());
        assertEquals(42, records.getContentlist().size());

        // The second entry in recycler_time is a type with no records, so the record list shows
        // the empty text.
        tap(records, R.id.recycler_time, 1);
        StandInServer.idleUntil(() -> find(records.findViewById(R.id.recycler_record), "还没有练字记录") != null);
    }

    @Test
    public void theOneWordTypeIsPreselectedAndItsRecordReopensThePracticeWithItsSlots() {
        // This id has an extra segment, 1101, before the time; the practice screen gets it back as
        // wordid.
        write(userId + "_7003_8021_1101_" + System.currentTimeMillis());
        // formType 2 opens the screen with the third type, 一字一练, selected.
        ShufaPractiseActivity records = records(2);
        StandInServer.idleUntil(() -> records.getContentlist().size() == 2);
        assertEquals("人", rows(records).get(1));

        tap(records, R.id.recycler_record, 1);
        Intent practice = next(ReviewOneActivity.class);
        assertEquals("人", practice.getStringExtra("word"));
        assertEquals(1101, practice.getIntExtra("wordid", 0));
        List<ReqPage1Word.Data.RecordBean> slots = open(ReviewOneActivity.class, practice).getAllDrawList();
        // Of 168 slots only the first holds the uploaded character: its two strokes under range
        // 8021; the next slot has no coordinates.
        assertEquals(168, slots.size());
        assertEquals(2, slots.get(0).Base_COORDINATE.size());
        assertEquals(8021, slots.get(0).FORM_RANGE_ID);
        assertNull(slots.get(1).Base_COORDINATE);
    }

    @Test
    public void savingAViewLeavesItInPlaceAndAFileThatCannotBeOpenedIsReported() {
        View record = new View(app);
        // Laid out from 10,20 to 60,70; saving must fail, leave the left edge at 10 and send no
        // media-scan broadcast.
        record.layout(10, 20, 60, 70);
        // The host's external storage has no DCIM folder.
        assertFalse(ViewUtils.INSTANCE.saveBitmapFromView(app, record));
        assertEquals(10, record.getLeft());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    /** Uploads a written character, two strokes of 人, as the app's upload thread does. */
    private void write(String hwrScoreID) {
        // Two strokes of three dots each, both tagged with the same id, so together they make one
        // written character.
        List<ReqStrokeUpload.HwrlistBean> strokes = Arrays.asList(
                new ReqStrokeUpload.HwrlistBean(hwrScoreID, Arrays.asList("14.71,11.41,300", "14.23,14.23,320", "11.88,18.00,300")),
                new ReqStrokeUpload.HwrlistBean(hwrScoreID, Arrays.asList("14.52,14.23,300", "16.12,16.12,320", "18.00,18.00,300")));
        // A null answer fails the test here rather than later, during a wait on the list.
        assertNotNull(new ReqStrokeUpload(new ReqStrokeUpload.Params(userId, strokes)).requestAsync());
    }

    private ShufaPractiseActivity records(int formType) {
        // Opens the records screen directly with a formType extra instead of going through home.
        return open(ShufaPractiseActivity.class, new Intent(app, ShufaPractiseActivity.class).putExtra("formType", formType));
    }

    private static void tap(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Waits until the row at this position is bound; the click target is ll_item in
        // recycler_time and frame_item in any other list.
        StandInServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        item.findViewById(list == R.id.recycler_time ? R.id.ll_item : R.id.frame_item).performClick();
    }

    private static List<String> typeNames(ShufaPractiseActivity records) {
        List<String> names = new ArrayList<>();
        records.getRecordTypes().forEach(t -> names.add(t.getName()));
        return names;
    }

    /** Each header row's day and each record row's word. */
    private static List<String> rows(ShufaPractiseActivity records) {
        List<String> rows = new ArrayList<>();
        // Type 1 rows are day headers and give their date; every other row gives its record's
        // word.
        for (ShufaReLesson row : records.getContentlist()) rows.add(row.getItemType() == 1 ? row.getCreateTime() : row.getBean().getWord());
        return rows;
    }

    private static List<String> days(ShufaPractiseActivity records) {
        List<String> days = new ArrayList<>();
        for (ShufaReLesson row : records.getContentlist()) if (row.getItemType() == 1) days.add(row.getCreateTime());
        return days;
    }
}
