package com.oblarex.aishufa.v2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.QiniuBean;
import com.oblarex.aishufa.pojo.UserDataBean;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.ui.activities.WebInfoActivity;
import com.oblarex.aishufa.ui.activities.WebPlayActivity;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.activities.LoginActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * The personal centre (InformationV2Activity) as the home screen's avatar opens it, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationV2ActivityTest {
    /**
     * The running application, cast to App so tests can read and check its signed-in user.
     */
    private App app;
    /**
     * The user Screens.signIn returned; its phone, id and auth token are what the screens are
     * checked against.
     */
    private StandInServer.User user;

    @Before
    public void signIn() {
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        user = Screens.signIn();
    }

    /**
     * Follows the avatar tile from the home screen, checks the masked phone, UID and version,
     * renames the user through the popup, checks that the name survives a freshly built screen,
     * then logs out.
     */
    @Test
    public void renamedUserSeesTheNewNameOnReloadThenLogsOut() {
        MainV2Activity home = Robolectric.buildActivity(MainV2Activity.class).setup().get();
        home.findViewById(R.id.frame_v2_information).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks see only intents
        // started after this one.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationV2Activity.class.getName(), opened.getComponent().getClassName());

        // Built from the intent the home screen started, so the centre gets the same extras it
        // would in the app.
        InformationV2Activity centre = Robolectric.buildActivity(InformationV2Activity.class, opened).setup().get();
        TextView phone = centre.findViewById(R.id.text_phone);
        // The phone appears only after the user detail answer comes back, so the test waits for
        // non-empty text before comparing.
        StandInServer.idleUntil(() -> phone.getText().length() > 0);
        // Keeps the first three characters and everything from index 7 on; an eleven-digit number
        // such as 13812345678 shows as 138****5678.
        assertEquals(user.phone.substring(0, 3) + "****" + user.phone.substring(7), phone.getText().toString());
        assertEquals("UID:" + user.userId, text(centre, R.id.text_uid));
        assertEquals("1.0", text(centre, R.id.text_version));

        // The name popup's confirm button is text_success; the new name shows only after the
        // rename request returns, hence the wait.
        centre.findViewById(R.id.name).performClick();
        View popup = topWindow();
        ((EditText) popup.findViewById(R.id.edit_name)).setText("王小明");
        popup.findViewById(R.id.text_success).performClick();
        StandInServer.idleUntil(() -> text(centre, R.id.text_name).equals("王小明"));

        InformationV2Activity reloaded = Robolectric.buildActivity(InformationV2Activity.class, opened).setup().get();
        StandInServer.idleUntil(() -> text(reloaded, R.id.text_name).equals("王小明"));

        // Logout asks for confirmation in a popup; confirming clears the app's user, finishes the
        // screen and starts the login screen.
        reloaded.findViewById(R.id.logout).performClick();
        topWindow().findViewById(R.id.text_success).performClick();
        assertNull(app.getUser_2());
        assertTrue(reloaded.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The avatar: a gallery picture, cropped, is uploaded under the key the app makes and becomes
     * the user's avatar; an upload with a token the stand-in did not issue is refused.
     */
    @Test
    public void pickedPictureIsCroppedUploadedAndBecomesTheAvatar() throws IOException {
        Screens.init();
        // Storage permission is granted before the screen opens so the avatar flow can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InformationV2Activity centre = Robolectric.buildActivity(InformationV2Activity.class).setup().get();
        // The update row opens a dialog whose tv_two item starts the picture pick.
        centre.findViewById(R.id.update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_two).performClick();
        // Each answerPictureApp call answers the next picture intent and returns its action: first
        // the gallery pick, then the crop, in that order.
        assertEquals(Intent.ACTION_PICK, Screens.answerPictureApp(centre));
        assertEquals("com.android.camera.action.CROP", Screens.answerPictureApp(centre));
        // The upload is finished once the success toast is the latest toast.
        StandInServer.idleUntil(() -> "上传成功".equals(Screens.latestToast()));

        StandInServer.Answer<UserDataBean> detail = new StandInServer.Answer<>();
        MainVM.INSTANCE.requestUserInfo(user.authToken, user.userId, detail);
        String logo = detail.await().user.logo;
        assertTrue(logo.startsWith(Api.APP_DOMAIN + "media/"));
        byte[] cropped = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp_crop.jpg").toPath());
        // The bytes served at the logo URL must equal the crop written to temp_crop.jpg on
        // external storage.
        assertArrayEquals(cropped, fetch(logo));

        StandInServer.Answer<QiniuBean> issued = new StandInServer.Answer<>();
        MainVM.INSTANCE.getQiNiuToken(issued);
        String token = issued.await().uptoken;
        String forged = token.substring(0, token.indexOf(':')) + ":Zm9yZ2Vk" + token.substring(token.lastIndexOf(':'));
        // A one-element array lets the completion lambda record the answer, since a lambda cannot
        // assign a local variable.
        ResponseInfo[] refused = new ResponseInfo[1];
        // A fresh UploadManager on the app's upload zone sends the forged upload to the same
        // endpoint the app uses.
        new UploadManager(new Configuration.Builder().zone(Api.UPLOAD_ZONE).build())
                .put(cropped, "forged", forged, (key, info, response) -> refused[0] = info, null);
        StandInServer.idleUntil(() -> refused[0] != null);
        // A 401 is the refusal; the forged key must also not be served under media/.
        assertEquals(401, refused[0].statusCode);
        // URL.openStream throws FileNotFoundException on an HTTP 404, which is how a missing media
        // file shows up here.
        assertThrows(FileNotFoundException.class, () -> fetch(Api.APP_DOMAIN + "media/forged"));
    }

    /**
     * Reads the whole body at a URL; try-with-resources closes the stream even when reading
     * throws.
     */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Each row opens its screen once: the rows ViewUtil wires and the ones the layout wires. */
    @Test
    public void rowsOpenTheirScreensAndClearTheCache() throws IOException {
        // A 5 * 1024 byte file in the cache directory, so the cache row reads 5K before clearing
        // and 0K after.
        Files.write(new File(app.getCacheDir(), "page.png").toPath(), new byte[5 * 1024]);
        InformationV2Activity centre = Robolectric.buildActivity(InformationV2Activity.class).setup().get();
        assertEquals("5K", text(centre, R.id.text_cache));
        centre.findViewById(R.id.clear_cache).performClick();
        topWindow().findViewById(R.id.text_success).performClick();
        assertEquals("0K", text(centre, R.id.text_cache));
        assertFalse(new File(app.getCacheDir(), "page.png").exists());

        // The pay row must start exactly one activity; the null check after it shows that no
        // second one was queued.
        centre.findViewById(R.id.pay_vip).performClick();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPlayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(Api.PAY_URL, pay.getStringExtra("url"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The phone row passes the loaded phone on as oldPhone, so the test waits for the phone to
        // load first.
        StandInServer.idleUntil(() -> text(centre, R.id.text_phone).length() > 0);
        centre.findViewById(R.id.phone).performClick();
        Intent account = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountV2Activity.class.getName(), account.getComponent().getClassName());
        assertEquals(user.phone, account.getStringExtra("oldPhone"));

        // The about row's intent is built into a real WebInfoActivity to check the page it loads
        // and that rg_left is visible.
        centre.findViewById(R.id.about).performClick();
        WebInfoActivity about = Robolectric.buildActivity(WebInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(Api.APP_DOMAIN + "page/1", shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, about.findViewById(R.id.rg_left).getVisibility());

        // Here the update row only has to open the picture-source dialog; nothing is picked.
        centre.findViewById(R.id.update).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_two) != null);
    }

    @Test
    public void macSuffixIsStoredAsFormattedAndASmartPenGetsTheCalibrationRow() {
        // A device name containing Smart makes the calibration row show; the finally block clears
        // it so later tests see no pen.
        App.setmDeviceName("SmartPen-01");
        try {
            InformationV2Activity centre = Robolectric.buildActivity(InformationV2Activity.class).setup().get();
            centre.findViewById(R.id.settingMac).performClick();
            View popup = topWindow();
            EditText edit = popup.findViewById(R.id.edit_name);
            // Three hex digits are refused, and nothing is stored under mac_end.
            edit.setText("3FA");
            popup.findViewById(R.id.text_success).performClick();
            assertFalse(SPUtils.getInstance(app).contains("mac_end"));
            // Four hex digits are stored lowercased and split into colon-separated pairs: 3FA2
            // becomes 3f:a2, shown on this screen and on a freshly built one.
            edit.setText("3FA2");
            popup.findViewById(R.id.text_success).performClick();
            assertEquals("3f:a2", SPUtils.getInstance(app).getString("mac_end"));
            assertEquals("3f:a2", text(centre, R.id.textmac));
            assertEquals("3f:a2", text(Robolectric.buildActivity(InformationV2Activity.class).setup().get(), R.id.textmac));

            // With the Smart device name the calibration row is visible and opens
            // BijiChangeActivity.
            View biji = centre.findViewById(R.id.biji);
            assertEquals(View.VISIBLE, biji.getVisibility());
            biji.performClick();
            assertEquals(BijiChangeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            App.setmDeviceName(null);
        }
    }

    /**
     * Text of the TextView with this id in the activity; it throws if the id is absent or is not a
     * TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The window shown last: the popup. */
    private static View topWindow() {
        // Draining the main looper first lets a popup shown by a click be added before the window
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Relies on the most recently added window being the popup; with no windows at all this
        // throws.
        return views.get(views.size() - 1);
    }
}
