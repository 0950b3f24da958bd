/*
 * Drives the app's launch under Robolectric, from the launcher intent to the next screen.
 * HelloActivity shows a PrivacyDialog when nothing is stored under "is_one_install". Once consent
 * is stored, it checks the version and starts LoginActivity, or MainV2Activity when a user is
 * saved. Before each test, setUp starts StandInServer and resets UMConfigure.isInit. Each test
 * then waits on UMConfigure.getInitStatus, because Umeng initialises off the main thread.
 * nextStarted pumps the main looper until an activity start shows up. The forced-update test skips
 * the server's answer and calls checkVersion directly by reflection.
 */
package com.oblarex.aishufa.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.AppNewVersionBean;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.ui.view.PrivacyDialog;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.activities.HelloActivity;
import com.oblarex.aishufa.word.activities.LoginActivity;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * The app's start as Android does it: App as the application, HelloActivity from the launcher,
 * consent on the first run, the version check against the server, then login or home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * The Robolectric application cast to App; the cast throws ClassCastException if the
     * manifest's application class is anything else.
     */
    private App app;

    @Before
    public void setUp() {
        StandInServer.start();
        // Read after the server is started, so anything App does on first access already finds the
        // server running.
        app = (App) RuntimeEnvironment.getApplication();
        // Umeng's state is static and outlives an earlier test's App.
        UMConfigure.isInit = false;
    }

    @Test
    public void firstRunAsksConsentThenChecksTheVersionAndOpensLogin() {
        // Setup runs HelloActivity through create, start and resume, so on a fresh install the
        // consent dialog is already showing when setup returns.
        launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog && consent.isShowing());

        // Confirming stores the "is_one_install" key, the same key the other two tests preset to
        // skip consent.
        consent.findViewById(R.id.tv_privacy_confirm).performClick();
        assertTrue(SPUtils.getInstance(app).contains("is_one_install"));
        // Umeng starts on its own thread.
        StandInServer.idleUntil(UMConfigure::getInitStatus);
        // No token is stored in this test, so once the version check answers, the start that
        // nextStarted catches has to be LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A failed version check would have said so in a toast before moving on.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void savedUserGoesHomeWithoutConsent() {
        StandInServer.User u = StandInServer.signedInUser();
        // Only the key's presence is checked here; the test never reads the value back.
        SPUtils.getInstance(app).put("is_one_install", "00:00:00:00:00:00");
        // The stored codes and the in-memory user together make the session that sends
        // HelloActivity to MainV2Activity instead of LoginActivity.
        SPUtils.getInstance(app).putCode(u.authToken, u.userId, u.authCode);
        app.setUser(u.aiUser);

        launch();
        // Null means no dialog at all was shown in this test, so consent was skipped, not shown
        // and closed.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainV2Activity.class.getName(), nextStarted().getComponent().getClassName());
        StandInServer.idleUntil(UMConfigure::getInitStatus);
    }

    @Test
    public void anUpdateForcedForAllHasNoLaterAndItsDownloadOutlivesTheScreen() {
        SPUtils.getInstance(app).put("is_one_install", "00:00:00:00:00:00");
        // Granted before setup, so the download started by the update button can write the file
        // whose path later appears under "app_path".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HelloActivity> hello = Robolectric.buildActivity(HelloActivity.class).setup();
        AppNewVersionBean.AndroidBean bean = new AppNewVersionBean.AndroidBean();
        // An isAll of "1" is what makes the dialog hide its "later" button, which the assertion
        // below checks as GONE.
        bean.isAll = "1";
        bean.versionName = "2.0";
        // start() returns the server's base URL here, so the download comes from the server's
        // media path.
        bean.downloadUrl = StandInServer.start() + "media/lesson.mp4";
        // Calling checkVersion with a hand-built bean shows the forced dialog without depending on
        // what the server reports.
        ReflectionHelpers.callInstanceMethod(hello.get(), "checkVersion", ClassParameter.from(AppNewVersionBean.AndroidBean.class, bean));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.findViewById(R.id.tv_update_next).getVisibility());

        // Rotated away while the download runs: its answers reach the old screen.
        update.findViewById(R.id.tv_update_update).performClick();
        // The activity is destroyed while the download is still running; "app_path" appearing
        // afterwards shows the download finished without the screen.
        hello.pause().stop().destroy();
        StandInServer.idleUntil(() -> SPUtils.getInstance(app).contains("app_path"));
        StandInServer.idleUntil(UMConfigure::getInitStatus);
    }

    private void launch() {
        // Resolving through the package manager also checks that the manifest's launcher entry is
        // HelloActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HelloActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(HelloActivity.class, launcher).setup();
    }

    /** Runs the app's clock until it starts the next activity (the network answers meanwhile). */
    private Intent nextStarted() {
        // The cap is 30 s of wall-clock time; if nothing has started by then, the method returns
        // null and the caller's getComponent throws.
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // idleFor advances Robolectric's clock by 100 ms so delayed main-thread posts fire,
            // while the sleep gives real time to the network threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // get rather than peek consumes the intent, so a second call sees only a later start.
        return shadowOf(app).getNextStartedActivity();
    }
}
