/*
 * Checks HomeworkInfoActivity for both roles, with native graphics so that drawing a view yields
 * real pixels for ink to count. open stores a user's session, fetches the first homework in that
 * user's list and starts the screen with it as the "item" extra. The teacher test replays the
 * writing and checks the ink count falls and then comes back. It then goes through screen-capture
 * consent, stops the recording and grades; the mark is read back with ReqHomeworkInfo. The student
 * test first has the teacher mark through ReqTeacherMark, then grades that mark from the listen
 * dialog.
 */
package com.oblarex.aishufa.word.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqHomeworkInfo;
import com.oblarex.aishufa.request.ReqHomeworkList;
import com.oblarex.aishufa.request.ReqTeacherMark;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.word.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The homework review, opened with the "item" the homework list hands on: the teacher replays the
 * writing and marks it with a screen recording; the student grades the mark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkInfoActivityTest {
    private App app;
    private StandInServer.User teacher, student;

    @Before
    public void setUp() {
        StandInServer.start();
        Screens.init();
        app = (App) RuntimeEnvironment.getApplication();
        teacher = StandInServer.signedInUser();
        // The student is created as the teacher's. The teacher's list therefore holds the
        // student's homework, and the mark is read back under the student's id.
        student = StandInServer.studentOf(teacher);
    }

    private HomeworkInfoActivity open(StandInServer.User user, int type) {
        // Both the stored codes and the in-memory user are switched, so open can be called for
        // either role within one test.
        SPUtils.getInstance(app).putCode(user.authToken, user.userId, user.authCode);
        app.setUser(user.aiUser);
        // The first page of 20 is fetched and its first item used. type is passed through from the
        // caller: 1 for the teacher, 0 for the student.
        ReqHomeworkList.HomeworkBean item = new ReqHomeworkList(new ReqHomeworkList.Params(user.aiUser.user_id, type, null, 1, 20), null, null)
                .requestAsync().form_comment_list.get(0);
        HomeworkInfoActivity screen = Robolectric.buildActivity(HomeworkInfoActivity.class,
                new Intent(app, HomeworkInfoActivity.class).putExtra("item", item)).setup().get();
        // The tests take a visible playback button as the sign that the homework has loaded.
        StandInServer.idleUntil(() -> screen.findViewById(R.id.playback).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Counts pixels with nonzero alpha and red below 100 in a snapshot of the view. Opaque black
     * (0,0,0) counts, white (255,255,255) does not. The view must already be laid out, because
     * createBitmap throws IllegalArgumentException for a width or height of 0.
     */
    private static int ink(View review) {
        Bitmap b = Bitmap.createBitmap(review.getWidth(), review.getHeight(), Bitmap.Config.ARGB_8888);
        review.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (Color.alpha(b.getPixel(x, y)) > 0 && Color.red(b.getPixel(x, y)) < 100) n++;
        return n;
    }

    @Test
    public void teacherReplaysAndMarksWithARecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeworkInfoActivity screen = open(teacher, 1);
        View review = screen.findViewById(R.id.review);
        int written = ink(review);
        screen.findViewById(R.id.playback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after playback starts, the strokes are redrawn from the beginning, so fewer pixels
        // are inked than before.
        assertTrue(written > 0 && ink(review) < written);
        // After five simulated seconds the replay has ended, and the ink must match the original
        // count exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(written, ink(review));

        screen.findViewById(R.id.mark).performClick();
        // The consent intent is compared by component with the platform's own
        // createScreenCaptureIntent, so the system's consent screen is what was asked for.
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(((MediaProjectionManager) screen.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent(),
                consent.getComponent());
        Bundle projection = new Bundle();
        // The result carries a Binder under the projection extra key, which is what the activity
        // receives as granted consent.
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(projection));
        // The stop button becomes visible once recording has started, so the recorder's file
        // exists by the next step.
        StandInServer.idleUntil(() -> screen.findViewById(R.id.stop).getVisibility() == View.VISIBLE);
        // The host's recorder encodes nothing: the test writes what it would have.
        File recording = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "record_service"), "file");
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        screen.findViewById(R.id.stop).performClick();

        Dialog mark = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) mark.findViewById(R.id.grade)).setRating(3);
        mark.findViewById(R.id.confirm).performClick();
        StandInServer.idleUntil(screen::isFinishing);
        // The comment is read back by the student's id and the comment_id from the screen's own
        // "item" extra, and must have status "3", fraction 3 and an .mp4 audio.
        ReqHomeworkInfo.CommentInfo marked = new ReqHomeworkInfo(new ReqHomeworkInfo.Params(student.aiUser.user_id,
                ((ReqHomeworkList.HomeworkBean) screen.getIntent().getSerializableExtra("item")).comment_id), null, null).requestAsync().form_comment_info;
        assertEquals("3", marked.status);
        assertEquals(3, marked.comment_fraction);
        assertTrue(marked.comment_audio.endsWith(".mp4"));
    }

    @Test
    public void anInterruptedRecordingPermissionRequestIsTakenAsRefused() {
        HomeworkInfoActivity screen = open(teacher, 1);
        screen.findViewById(R.id.mark).performClick();
        // The empty answer Android gives when the request is interrupted.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(app.getString(R.string.homework_permission_message), Screens.latestToast());
    }

    @Test
    public void studentGradesTheMark() {
        ReqHomeworkList.HomeworkBean item = new ReqHomeworkList(new ReqHomeworkList.Params(teacher.aiUser.user_id, 1, null, 1, 20), null, null)
                .requestAsync().form_comment_list.get(0);
        // The teacher marks with 4 before the student opens the screen, so there is a mark for the
        // student to grade.
        new ReqTeacherMark(new ReqTeacherMark.Params(teacher.aiUser.user_id, item.comment_id, 4, null, null, 0), null, null).requestAsync();
        HomeworkInfoActivity screen = open(student, 0);
        // For the student the mark button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.mark).getVisibility());
        screen.findViewById(R.id.listen).performClick();
        Dialog grade = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) grade.findViewById(R.id.grade)).setRating(5);
        grade.findViewById(R.id.confirm).performClick();
        StandInServer.idleUntil(() -> !grade.isShowing());
        // listen must be visible again after grading; the next dialog it opens has its cancel
        // button hidden.
        StandInServer.idleUntil(() -> screen.findViewById(R.id.listen).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.listen).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cancel).getVisibility());
    }
}
