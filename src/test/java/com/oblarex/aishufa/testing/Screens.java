package com.oblarex.aishufa.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.MainV2Activity;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.activities.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Works the app's screens as a user does: logging in, a signed-in user on the home screen, a tap on
 * one of its tiles, the screens the app starts, items of their lists, typing, popups and toasts.
 */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** Creates, starts and resumes the screen for this intent, until {@link #closeAll()}. */
    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens opened by {@link #open}, newest first, so that none stays registered on
     * EventBus for the next test.
     */
    public static void closeAll() {
        for (int n = OPEN.size() - 1; n >= 0; n--) OPEN.get(n).close();
        OPEN.clear();
    }

    /**
     * Plays the host's picture app that the screen asked last for a result, then answers RESULT_OK:
     * the gallery (ACTION_PICK) hands the Uri of a 400x300 photo; the camera (ACTION_IMAGE_CAPTURE)
     * writes that photo to its EXTRA_OUTPUT; the crop app (com.android.camera.action.CROP) reads its
     * data Uri, cuts the middle square, scales it to outputX by outputY and writes a JPEG to its
     * output Uri. Returns the action answered.
     */
    public static String answerPictureApp(Activity screen) throws IOException {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        if (Intent.ACTION_PICK.equals(request.getAction())) {
            File photo = new File(screen.getCacheDir(), "gallery.jpg");
            try (OutputStream out = new FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            result.setData(Uri.fromFile(photo));
        } else {
            if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
                try (InputStream in = screen.getContentResolver().openInputStream(request.getData())) {
                    picture = BitmapFactory.decodeStream(in);
                }
                int side = Math.min(picture.getWidth(), picture.getHeight());
                picture = Bitmap.createScaledBitmap(Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side),
                        request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true);
            }
            try (OutputStream out = screen.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        return request.getAction();
    }

    /** Idles until the app starts an activity, which must be c; returns its intent. */
    public static Intent next(Class<? extends Activity> c) {
        StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shown TextView under v with this text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
                View found = find(((ViewGroup) v).getChildAt(n), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Call before a test that counts what pen or screen events do: the EventBus is static and
     * outlives each test's Application, so screens that earlier tests left open would still
     * answer. They stay subscribed to the old bus; the app gets a new one.
     */
    public static void freshEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Call before a test: blankj's ToastUtils keeps the JVM's first application, so its toasts
     * would not reach a later test's; androidx's FileProvider keeps the storage roots of the first
     * test that shared a file, which a later test's files are not under.
     */
    public static void init() {
        Utils.init(RuntimeEnvironment.getApplication());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** A new user, registered and signed in on the stand-in, kept in the app as the login screen keeps it. */
    public static StandInServer.User signIn() {
        StandInServer.User u = StandInServer.signedInUser();
        App app = (App) RuntimeEnvironment.getApplication();
        SPUtils.getInstance(app).putCode(u.authToken, u.userId, u.authCode);
        app.setUser(u.aiUser);
        return u;
    }

    /** Signs a new user in (kept as the login screen keeps it), taps the home tile with this title and opens the screen it starts. */
    public static <T extends Activity> T openTile(String title, Class<T> screen) {
        signIn();
        MainV2Activity home = Robolectric.buildActivity(MainV2Activity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recycler_home);
        for (int n = 0; ; n++) {
            View tile = item(tiles, n);
            if (title.equals(((TextView) tile.findViewById(R.id.text_home_item)).getText().toString())) {
                tile.performClick();
                return follow(screen);
            }
        }
    }

    /** Opens the screen the app started last, which must be of this class. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The item at this position once the list holds it and has scrolled it into view. */
    public static View item(RecyclerView list, int position) {
        StandInServer.idleUntil(() -> {
            if (position < list.getAdapter().getItemCount()) list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
