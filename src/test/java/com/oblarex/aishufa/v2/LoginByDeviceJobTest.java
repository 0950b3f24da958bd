/*
 * Tests the deep link into LoginByDeviceActivity. A link with device_id and partner_id must end on
 * MainV2Activity with a user loaded and Api.mac set to the device, while a link with no query must
 * finish the screen with a toast rather than crash. resetApi clears the static Api fields the link
 * sets, so they do not carry into other tests.
 */
package com.oblarex.aishufa.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.word.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device link: the manifest's deep link opens LoginByDeviceActivity, which signs the device in
 * to both services and goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByDeviceJobTest {

    @After
    public void resetApi() {
        // These are static, so a value set by the link would otherwise leak into later tests.
        Api.mac = "";
        Api.qudao = "";
        Api.isXiaozhuangyuan = false;
    }

    @Test
    public void deviceLinkSignsInAndGoesHome() {
        StandInServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        String device = "dev" + StandInServer.newPhone();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aishufa://login?device_id=" + device + "&partner_id=p7"));
        // Resolving through the package manager proves the manifest's intent filter, not the test,
        // picks the activity.
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(LoginByDeviceActivity.class.getName(), link.getComponent().getClassName());

        Robolectric.buildActivity(LoginByDeviceActivity.class, link).setup();
        // Sign-in is asynchronous; the test waits until some activity has been started.
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainV2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(app.getUser_2());
        // The device id from the link ends up in Api.mac.
        assertEquals(device, Api.mac);
    }

    @Test
    public void linkWithoutQueryIsRefusedNotACrash() {
        StandInServer.start();
        Screens.init();
        LoginByDeviceActivity screen = Robolectric.buildActivity(LoginByDeviceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("aishufa://login"))).setup().get();
        // The screen is expected to finish on its own; the toast is read once it has.
        StandInServer.idleUntil(screen::isFinishing);
        assertEquals("缺少设备号", Screens.latestToast());
    }
}
