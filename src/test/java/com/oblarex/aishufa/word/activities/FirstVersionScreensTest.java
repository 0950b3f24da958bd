/*
 * Opens screens directly with Robolectric for a user that Screens.signIn signs in against
 * StandInServer. The screens covered are the profile, password change, teacher binding, template
 * paging, pen search, interrupted permission requests and password reset. Each test taps real
 * views, then polls with StandInServer.idleUntil until the answer appears in a view, in App's
 * current user or as the next started activity. nextScreen reads and consumes that activity. The
 * pen search leaves its result in App statics, so the @After method clears them after every test.
 */
package com.oblarex.aishufa.word.activities;

import static com.oblarex.aishufa.testing.Screens.latestToast;
import static com.oblarex.aishufa.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.testing.Radio;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

/**
 * The first version's screens that nothing in the app opens, each as the start command opens it,
 * for a signed-in user, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstVersionScreensTest {
    private App app;
    /**
     * Set before each test; its phone and password are what the screens are checked and logged in
     * with.
     */
    private StandInServer.User user;

    @Before
    public void signIn() {
        StandInServer.start();
        // The order matters: the server comes first, then Screens.init, then signIn, which relies
        // on both.
        Screens.init();
        app = (App) RuntimeEnvironment.getApplication();
        user = Screens.signIn();
    }

    /** The pen search leaves its pen in App's statics. */
    @After
    public void forgetThePen() {
        App.setmDeviceName(null);
        App.setmDeviceAddress(null);
    }

    private String nextScreen() {
        // Consumes the next started intent; if nothing was started it returns null, and
        // getComponent throws a NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileChangesTheAvatarAndLogsOut() throws IOException {
        // Granted up front, so choosing the camera leads straight to the capture intent instead of
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(user.phone, ((TextView) screen.findViewById(R.id.phone)).getText().toString());

        screen.findViewById(R.id.content_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // Each answerPictureApp call answers the next picture intent and returns its action, so
        // these two lines also check the order: capture first, then crop.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Screens.answerPictureApp(screen));
        assertEquals("com.android.camera.action.CROP", Screens.answerPictureApp(screen));
        // photo_url becomes non-empty only after the upload's answer updates App's user; the next
        // line checks that it lies under the server's avatar path.
        StandInServer.idleUntil(() -> !app.getUser_2().photo_url.isEmpty());
        assertTrue(app.getUser_2().photo_url.startsWith(StandInServer.start() + "media/avatar/"));

        screen.findViewById(R.id.logout).performClick();
        // The token is already cleared when the click returns, before the login screen is read.
        assertNull(app.getUser_2().token);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void passwordChangesWithTheOldOne() {
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Only the old password is wrong here, and the new pair matches, so the toast the test
        // waits for is the server's answer to the old-password check.
        type(screen, R.id.password1, "wrong1");
        type(screen, R.id.password2, "secret2");
        type(screen, R.id.password3, "secret2");
        screen.findViewById(R.id.confirm).performClick();
        StandInServer.idleUntil(() -> "原密码错误".equals(latestToast()));

        // Only the old password is retyped; the two new-password fields still hold "secret2" from
        // the first attempt.
        type(screen, R.id.password1, user.password);
        screen.findViewById(R.id.confirm).performClick();
        // peek leaves the intent in place, so nextScreen can still consume it on the next line.
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertNull(app.getUser_2().token);
        // Logging in with the new password shows that the server stored the change.
        Screens.login(user.phone, "secret2");
        assertEquals(MainV2Activity.class.getName(), nextScreen());
    }

    @Test
    public void teacherIsFoundByPhoneAndBound() {
        // A second signed-in user serves as the teacher whose phone the search should find.
        StandInServer.User teacher = StandInServer.signedInUser();
        TeacherActivity screen = Robolectric.buildActivity(TeacherActivity.class).setup().get();
        type(screen, R.id.phone, teacher.phone);
        ((EditText) screen.findViewById(R.id.phone)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = screen.findViewById(R.id.list);
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Idling once more lets RecyclerView lay out the new row, so
        // findViewHolderForAdapterPosition(0) returns a holder rather than null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandInServer.idleUntil(screen::isFinishing);
        // Binding writes the teacher's id and phone into App's current user, which is where these
        // checks read them.
        assertEquals(teacher.aiUser.user_id, app.getUser_2().teacher_id);
        assertEquals(teacher.phone, app.getUser_2().teacher_phone);
    }

    @Test
    public void templatesRefreshAndLoadMore() {
        TemplateListActivity screen = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first page holds 20 templates; scrolling to the end requests the next one, and a
        // total of 26 means it added 6.
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling back, child 0 is the first row again, so its name must be the first
        // template's.
        assertEquals("一年级上册 第1页", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void penSearchFindsTheSimulatedPen() {
        // Storage and both location permissions are granted, and Bluetooth is enabled, so the
        // search can start scanning during setup.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The pen is advertised only after setup, so the scan is already running when it appears.
        Radio.advertisePen();
        RecyclerView list = screen.findViewById(R.id.list);
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandInServer.idleUntil(screen::isFinishing);
        // Picking the row finishes the screen with RESULT_OK and puts the pen's address and name
        // in the "deviceAddress" and "deviceName" extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("0C:61:CF:00:00:01", shadowOf(screen).getResultIntent().getStringExtra("deviceAddress"));
        assertEquals("KC-PEN-0001", shadowOf(screen).getResultIntent().getStringExtra("deviceName"));
    }

    @Test
    public void anInterruptedPermissionRequestIsTakenAsRefused() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // n runs from 1 to 3 over the fields PERMISSION_REQUEST1 to PERMISSION_REQUEST3. Each
        // refusal must show a dialog, which is dismissed before the next pass so getLatestDialog
        // points at the newly shown one.
        for (int n = 1; n <= 3; n++) {
            interrupted(search, "PERMISSION_REQUEST" + n);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // UserActivity answers the same empty result for its PERMISSION_REQUEST2 with a toast
        // instead of a dialog.
        interrupted(user, "PERMISSION_REQUEST2");
        assertEquals(app.getString(R.string.user_permission2_message), latestToast());
    }

    /** The empty answer Android gives when the request is interrupted. */
    private static void interrupted(Activity screen, String code) {
        // The request code is read from the screen class's static field of that name, so the test
        // follows whatever value the screen uses.
        screen.onRequestPermissionsResult(ReflectionHelpers.getStaticField(screen.getClass(), code), new String[0], new int[0]);
    }

    @Test
    public void passwordResetGoesBackToLogin() {
        // The title extra is passed the way the screen is started; no assertion reads it back.
        ForgetActivity screen = Robolectric.buildActivity(ForgetActivity.class,
                new Intent(app, ForgetActivity.class).putExtra("title", "修改密码")).setup().get();
        type(screen, R.id.phone, user.phone);
        screen.findViewById(R.id.get_code).performClick();
        // codeSentTo returns null until the server has handled the code request; the code is then
        // read back and typed in.
        StandInServer.idleUntil(() -> StandInServer.codeSentTo(user.phone) != null);
        type(screen, R.id.code, StandInServer.codeSentTo(user.phone));
        type(screen, R.id.password1, "secret3");
        type(screen, R.id.password2, "secret3");
        screen.findViewById(R.id.confirm).performClick();
        StandInServer.idleUntil(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        // Logging in with "secret3" shows that the reset reached the server.
        Screens.login(user.phone, "secret3");
        assertEquals(MainV2Activity.class.getName(), nextScreen());
    }
}
