/*
 * Hosts HomeworkListFragment in a bare AppCompatActivity and checks its paging and taps against
 * StandInServer. The teacher gets seven students. The list first shows 20 items and grows to 21
 * when scrolled to the end. Tapping the first row starts HomeworkInfoActivity with that row's
 * HomeworkBean as the "item" extra.
 */
package com.oblarex.aishufa.word.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqHomeworkList;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.activities.HomeworkInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The teacher's homework list, in a plain activity as the start command hosts it: pages of 20 and
 * a tap opens the review with the item.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListFragmentTest {

    @Test
    public void pagesAndOpensTheReview() {
        StandInServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        StandInServer.User teacher = StandInServer.signedInUser();
        // Seven students give the teacher enough homework for a second page; 21 items in all means
        // that page holds 1.
        for (int n = 0; n < 7; n++) StandInServer.studentOf(teacher);
        app.setUser(teacher.aiUser);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow makes the fragment's view exist before findViewById looks for the list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeworkListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.list);
        // One simulated second lets delayed work on the main looper run before polling for the
        // first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 21);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to the top and idling, row 0 is laid out, so its holder is not null.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeworkInfoActivity.class.getName(), review.getComponent().getClassName());
        ReqHomeworkList.HomeworkBean item = (ReqHomeworkList.HomeworkBean) review.getSerializableExtra("item");
        // The item's form and unit names are the ones the server returns for the first homework.
        assertEquals("一年级上册 第1页", item.form_name);
        assertEquals("人", item.unit_nick);
    }
}
