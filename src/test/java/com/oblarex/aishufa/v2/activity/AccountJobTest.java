package com.oblarex.aishufa.v2.activity;

import static com.oblarex.aishufa.testing.Screens.latestToast;
import static com.oblarex.aishufa.testing.Screens.login;
import static com.oblarex.aishufa.testing.Screens.popup;
import static com.oblarex.aishufa.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.UserDataBean;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.testing.StandInServer.Answer;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

/**
 * Account and security for a signed-in user: change the phone, delete the account, complete the
 * profile; each through its screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private App app;
    private StandInServer.User user;

    @Before
    public void signIn() {
        StandInServer.start();
        Screens.init();
        app = (App) RuntimeEnvironment.getApplication();
        user = Screens.signIn();
    }

    @Test
    public void changedPhoneLogsInToTheSameAccount() {
        // The current phone is passed in as the oldPhone extra.
        AccountV2Activity screen = Robolectric.buildActivity(AccountV2Activity.class,
                new Intent(app, AccountV2Activity.class).putExtra("oldPhone", user.phone)).setup().get();
        screen.findViewById(R.id.phone).performClick();
        View popup = popup();
        // The first code goes to the old phone, to confirm the owner.
        popup.findViewById(R.id.get_code).performClick();
        StandInServer.idleUntil(() -> StandInServer.codeSentTo(user.phone) != null);
        type(popup, R.id.code, StandInServer.codeSentTo(user.phone));
        popup.findViewById(R.id.next).performClick();
        // The second step, where a new number is entered, only shows after the first code is
        // accepted.
        StandInServer.idleUntil(() -> popup.findViewById(R.id.linear_next).getVisibility() == View.VISIBLE);

        // A number no account has yet.
        String phone = StandInServer.newPhone();
        type(popup, R.id.edit_phone, phone);
        popup.findViewById(R.id.get_code).performClick();
        StandInServer.idleUntil(() -> StandInServer.codeSentTo(phone) != null);
        type(popup, R.id.code, StandInServer.codeSentTo(phone));
        // text_success submits the new number with its code; the user is then sent to login.
        popup.findViewById(R.id.text_success).performClick();
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The old number must now be refused.
        login(user.phone, user.password);
        assertEquals("手机号或密码错误", latestToast());
        login(phone, user.password);
        assertEquals(MainV2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The new number reaches the same account: its user_id is unchanged.
        assertEquals(user.aiUser.user_id, app.getUser_2().user_id);
    }

    @Test
    public void deletedAccountNoLongerLogsIn() {
        // The phone arrives as the MOBILE extra.
        AccountDeleteActivity screen = Robolectric.buildActivity(AccountDeleteActivity.class,
                new Intent(app, AccountDeleteActivity.class).putExtra("MOBILE", user.phone)).setup().get();
        screen.findViewById(R.id.bt_next_1).performClick();
        screen.findViewById(R.id.bt_code).performClick();
        StandInServer.idleUntil(() -> "验证码已发送".equals(latestToast()));
        // The code button is disabled once a code has been sent.
        assertFalse(screen.findViewById(R.id.bt_code).isEnabled());
        type(screen, R.id.et_code, StandInServer.codeSentTo(user.phone));

        screen.findViewById(R.id.bt_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView delete = confirm.findViewById(R.id.tv_delete);
        // The delete button in the confirm dialog starts out not clickable.
        assertFalse(delete.isClickable());
        // After ten seconds of main-looper time it becomes clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(delete.isClickable());
        delete.performClick();
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Deleting also clears the stored user before login opens.
        assertNull(app.getUser_2());

        // The deleted account can no longer log in.
        login(user.phone, user.password);
        assertEquals("手机号或密码错误", latestToast());
    }

    @Test
    public void albumOpensWithoutTheCameraPermission() throws IOException {
        // Only storage is granted; the camera permission is left out on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // StandInServer.start returns the server's base address, used here to build the logo URL.
        CompleteV2Activity screen = Robolectric.buildActivity(CompleteV2Activity.class, new Intent(app, CompleteV2Activity.class)
                .putExtra("logo", StandInServer.start() + "img/course.png").putExtra("name", "")).setup().get();
        screen.findViewById(R.id.image_user_logo).performClick();
        popup().findViewById(R.id.iv_xiangce).performClick();
        // Picking from the album must start an ACTION_PICK intent even without the camera
        // permission.
        assertEquals(Intent.ACTION_PICK, Screens.answerPictureApp(screen));
    }

    @Test
    public void realNameOfTwoToTenCharactersIsSaved() {
        CompleteV2Activity screen = Robolectric.buildActivity(CompleteV2Activity.class, new Intent(app, CompleteV2Activity.class)
                .putExtra("logo", StandInServer.start() + "img/course.png").putExtra("name", "")).setup().get();
        // A one-character name is refused with a toast and nothing is saved.
        type(screen, R.id.edit_name, "王");
        screen.findViewById(R.id.btn_finish).performClick();
        assertEquals("请输入真实的名字哦~", latestToast());
        // A three-character name is accepted and saved.
        type(screen, R.id.edit_name, "王小明");
        screen.findViewById(R.id.btn_finish).performClick();
        StandInServer.idleUntil(() -> "修改成功".equals(latestToast()));

        // Answer is the callback the request fills; await waits for it, so the check reads the
        // server's own copy of the profile.
        Answer<UserDataBean> profile = new Answer<>();
        MainVM.INSTANCE.requestUserInfo(user.authToken, user.userId, profile);
        assertEquals("王小明", profile.await().user.real_name);
    }
}
