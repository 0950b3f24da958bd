package com.oblarex.aishufa.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.word.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Working the app's screens as a user does. */
public final class Screens {
    private Screens() {
    }

    /**
     * Call before a test: blankj's ToastUtils keeps the JVM's first application, so its toasts
     * would not reach a later test's.
     */
    public static void init() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /** The latest toast's text, from Toast.makeText or from blankj's ToastUtils (a view of its own). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The content of the popup shown last. */
    public static View popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** Logs in on a new login screen; returns once it has opened the next screen or shown a message. */
    public static LoginActivity login(String phone, String password) {
        Application app = RuntimeEnvironment.getApplication();
        int toasts = ShadowToast.shownToastCount();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (!SPUtils.getInstance(app).getBoolean("IS_AGREE")) screen.findViewById(R.id.checkbox).performClick();
        type(screen, R.id.account, phone);
        type(screen, R.id.pwd, password);
        screen.findViewById(R.id.login).performClick();
        StandInServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
