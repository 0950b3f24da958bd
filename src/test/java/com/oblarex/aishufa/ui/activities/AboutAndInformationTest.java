package com.oblarex.aishufa.ui.activities;

import static com.oblarex.aishufa.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.activities.ForgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The v1 about page and personal centre, as the start command opens them. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndInformationTest {

    @Test
    public void aboutRowsOpenTheirPages() {
        StandInServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本号：1.0", ((TextView) screen.findViewById(R.id.tv_current_version)).getText().toString());
        // Rows and urls are paired by index, so both arrays must keep the same order.
        int[] rows = {R.id.rl_about, R.id.rl_user, R.id.rl_privacy};
        String[] urls = {Api.APP_DOMAIN + "page/1", Api.REGISUSERPAGE1, Api.REGISUSERPAGE};
        for (int n = 0; n < rows.length; n++) {
            screen.findViewById(rows[n]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // page its own row started.
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(WebInfoActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[n], page.getStringExtra("url"));
        }
    }

    @Test
    public void personalCentreShowsRenamesAndChangesThePassword() {
        StandInServer.start();
        // Resets the utilities that would otherwise still hold an earlier test's application.
        Screens.init();
        App app = (App) RuntimeEnvironment.getApplication();
        StandInServer.User user = StandInServer.signedInUser();
        // The session is stored before the screen is created, in the same form that Screens.signIn
        // stores it.
        SPUtils.getInstance(app).putCode(user.authToken, user.userId, user.authCode);
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
        TextView phone = screen.findViewById(R.id.tv_phone), name = screen.findViewById(R.id.tv_name);
        // The phone appears only after a reply arrives, so the test idles until it does instead of
        // reading the view at once.
        StandInServer.idleUntil(() -> user.phone.equals(phone.getText().toString()));

        screen.findViewById(R.id.ll_name).performClick();
        // Tapping the name row shows the rename dialog, which is taken here as the latest dialog.
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename.getWindow().getDecorView(), R.id.et_content, "张三");
        rename.findViewById(R.id.tv_confirm).performClick();
        // The test polls the name view until it shows the typed name.
        StandInServer.idleUntil(() -> "张三".equals(name.getText().toString()));

        screen.findViewById(R.id.ll_update_pwd).performClick();
        Intent forget = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), forget.getComponent().getClassName());
        // The password row opens the forget-password screen, told apart by its title extra.
        assertEquals("修改密码", forget.getStringExtra("title"));
    }
}
