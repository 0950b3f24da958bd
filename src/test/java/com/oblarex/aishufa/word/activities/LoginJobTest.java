/*
 * Runs the sign-in screens through the Screens helpers against StandInServer. The cases are a
 * passport login, a wrong password, registration by SMS code and a reset from the login screen's
 * popup. Every test takes a fresh number from newPhone, so accounts do not collide across tests.
 * Success is read from the next started activity being MainV2Activity. Failure is read from the
 * server's message in the latest toast.
 */
package com.oblarex.aishufa.word.activities;

import static com.oblarex.aishufa.testing.Screens.latestToast;
import static com.oblarex.aishufa.testing.Screens.login;
import static com.oblarex.aishufa.testing.Screens.popup;
import static com.oblarex.aishufa.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login, registration and password reset, each through its screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private App app;

    @Before
    public void setUp() {
        StandInServer.start();
        Screens.init();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void passportAccountLogsInAndGoesHome() {
        String phone = StandInServer.newPhone();
        // Creates the account directly on the server, without going through the register screen.
        StandInServer.registerPassport(phone, "secret1");
        login(phone, "secret1");
        assertEquals(MainV2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After login, App's current user carries the phone that was typed.
        assertEquals(phone, app.getUser_2().user_phone);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheScreen() {
        String phone = StandInServer.newPhone();
        StandInServer.registerPassport(phone, "secret1");
        LoginActivity screen = login(phone, "secret2");
        // The toast shows the server's message; the screen stays open, and the last dialog it
        // showed is no longer up.
        assertEquals("手机号或密码错误", latestToast());
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeredPhoneLogsIn() throws InterruptedException {
        String phone = StandInServer.newPhone();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone, phone);
        register.findViewById(R.id.get_code).performClick();
        // Polls until the server has sent a code to this phone; the code is then read back and
        // typed in.
        StandInServer.idleUntil(() -> StandInServer.codeSentTo(phone) != null);
        type(register, R.id.code, StandInServer.codeSentTo(phone));
        type(register, R.id.password1, "secret1");
        // The checkbox is ticked before confirm is tapped.
        register.findViewById(R.id.checkbox).performClick();
        // Confirm ignores a tap within 800 ms of the last one.
        Thread.sleep(800);
        register.findViewById(R.id.confirm).performClick();
        // Finishing the register screen is taken as success; the login below then shows that the
        // account works.
        StandInServer.idleUntil(register::isFinishing);

        login(phone, "secret1");
        assertEquals(MainV2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordFromTheLoginScreen() {
        String phone = StandInServer.newPhone();
        StandInServer.registerPassport(phone, "secret1");
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forget).performClick();
        // forget opens a PopupWindow rather than a new activity; Screens.popup returns its view
        // for typing.
        View popup = popup();
        type(popup, R.id.edit_phone, phone);
        popup.findViewById(R.id.get_code).performClick();
        StandInServer.idleUntil(() -> StandInServer.codeSentTo(phone) != null);
        type(popup, R.id.code, StandInServer.codeSentTo(phone));
        type(popup, R.id.password1, "secret2");
        popup.findViewById(R.id.text_success).performClick();
        // The popup closes once the reset has been answered.
        StandInServer.idleUntil(() -> !shadowOf(app).getLatestPopupWindow().isShowing());

        // The old password is now rejected with the same message as a wrong one, and the new one
        // reaches MainV2Activity.
        login(phone, "secret1");
        assertEquals("手机号或密码错误", latestToast());
        login(phone, "secret2");
        assertEquals(MainV2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
