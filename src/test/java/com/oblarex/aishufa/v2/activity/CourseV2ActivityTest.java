package com.oblarex.aishufa.v2.activity;

import static com.oblarex.aishufa.testing.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.CourseDetailsBean;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.ui.view.MyJzvdStd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.jzvd.Jzvd;

/**
 * The recorded courses from the home tile: the list by type and grade, a course's sections, and a
 * section played.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseV2ActivityTest {
    private String server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @Test
    public void courseThenSectionPlaysItsVideo() {
        CourseV2Activity list = Screens.openTile("同步课程", CourseV2Activity.class);
        // The first course in the list, taken through the Screens item helper.
        View course = item(list.findViewById(R.id.recycler_course), 0);
        assertEquals("楷书入门", text(course, R.id.tv_course_name));
        course.performClick();
        // Opening a course is asynchronous; the test waits until some activity has been started.
        StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        VideoListPlayActivity videos = Screens.follow(VideoListPlayActivity.class);
        MyJzvdStd player = videos.findViewById(R.id.jzvdStd);
        // The first section is set up, not started.
        StandInServer.idleUntil(() -> player.jzDataSource != null);
        assertEquals(server + "media/lesson.mp4", player.jzDataSource.getCurrentUrl());
        // The section at position 2 is expected to be the posture one.
        View posture = item(videos.findViewById(R.id.rv_video), 2);
        assertEquals("坐姿", text(posture, R.id.item_tv));
        // The click target is the item_ll layout inside the row.
        posture.findViewById(R.id.item_ll).performClick();
        // Choosing a section starts preparing it, unlike the first section, which is only set up.
        StandInServer.idleUntil(() -> player.state == Jzvd.STATE_PREPARING);
        assertEquals(server + "media/lesson2.mp4", player.jzDataSource.getCurrentUrl());
    }

    @Test
    public void courseWithoutSectionsOpensWithNoVideo() {
        CourseDetailsBean bean = new CourseDetailsBean();
        bean.course = new CourseDetailsBean.Course();
        // An empty picture address and an empty lesson list stand for a course with no sections.
        bean.course.title_pic = "";
        bean.lesson = new ArrayList<>();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoListPlayActivity.class).putExtra("bean", bean);
        // With no lessons, the player is never given a data source.
        assertNull(((MyJzvdStd) Robolectric.buildActivity(VideoListPlayActivity.class, open).setup().get().findViewById(R.id.jzvdStd)).jzDataSource);
        bean.lesson.add(new CourseDetailsBean.Lesson());
        bean.lesson.get(0).name = "第一章";
        // The same intent gets the bean again, now holding one lesson, so this screen is built
        // from the changed bean.
        VideoListPlayActivity videos = Robolectric.buildActivity(VideoListPlayActivity.class, open.putExtra("bean", bean)).setup().get();
        assertEquals("第一章", text(item(videos.findViewById(R.id.rv_video), 0), R.id.item_tv));
    }

    @Test
    public void typeAndGradeTabsPickTheCourses() {
        CourseV2Activity list = Screens.openTile("同步课程", CourseV2Activity.class);
        RecyclerView courses = list.findViewById(R.id.recycler_course);
        RecyclerView grades = list.findViewById(R.id.recycler_course_grade);
        item(courses, 0);
        // Before any tab is chosen, the list holds one course.
        assertEquals(1, courses.getAdapter().getItemCount());

        // The type tab at position 1 switches the course list.
        item(list.findViewById(R.id.recycler_course_type), 1).performClick();
        assertEquals("基本笔画精讲", text(item(courses, 0), R.id.tv_course_name));
        // Position 1 of the grade list is expected to be the first grade.
        View firstGrade = item(grades, 1);
        assertEquals("一年级", text(firstGrade, R.id.tv_grade));
        firstGrade.performClick();
        // That grade has no course of this type, so the list is empty.
        assertEquals(0, courses.getAdapter().getItemCount());
        // The grade at position 2 brings the course back.
        item(grades, 2).performClick();
        assertEquals("基本笔画精讲", text(item(courses, 0), R.id.tv_course_name));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
