package com.oblarex.aishufa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import com.oblarex.aishufa.testing.Radio;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.word.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see the README): Robolectric as the app's host. Starts the server stand-in,
 * launches the manifest's launcher activity (Robolectric creates App from the manifest), lets the
 * network answer and the app's delays run, follows the activities it starts, then prints the screen
 * shown with its visible texts and saves a PNG of it (start.png, default target/start.png).
 * start.activity (a class name, or ".v2.MainV2Activity" under the app's package) and start.extras
 * ("key=value,key=value", strings) open that screen instead; start.fragment shows a fragment in a
 * plain activity, doing its host's part, with start.extras as its arguments (whole numbers as ints).
 * start.user=true signs a new user in first; start.grant=true grants the manifest's permissions and
 * turns Bluetooth on, where the simulated pen advertises. start.clicks ("id,id", view id names)
 * clicks those views in turn on the screen shown, in the top window that shows each; the gallery,
 * camera and crop apps the screen then asks for are answered as Screens.answerPictureApp does.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static final List<String> PICTURE_APPS = List.of(Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP");

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.user")) {
            StandInServer.User user = Screens.signIn();
            System.out.println("User: " + user.phone + ", password " + user.password);
        }
        if (Boolean.getBoolean("start.grant")) {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        String name = System.getProperty("start.activity", ""), fragment = System.getProperty("start.fragment", "");
        Intent intent;
        ActivityController<? extends Activity> controller = null;
        if (!fragment.isEmpty()) {
            controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
            Fragment shown = Class.forName(fragment.startsWith(".") ? app.getPackageName() + fragment : fragment).asSubclass(Fragment.class)
                    .getDeclaredConstructor().newInstance();
            Bundle arguments = new Bundle();
            for (String pair : System.getProperty("start.extras", "").split(","))
                if (pair.matches("[^=]+=-?\\d+")) arguments.putInt(pair.substring(0, pair.indexOf('=')), Integer.parseInt(pair.substring(pair.indexOf('=') + 1)));
                else if (pair.contains("=")) arguments.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            shown.setArguments(arguments);
            ((AppCompatActivity) controller.get()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        } else if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            for (String pair : System.getProperty("start.extras", "").split(","))
                if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        for (int step = 0; intent != null && step < 5; step++) {
            if (controller != null && controller.get().isFinishing()) controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Radio.advertisePen();
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        Activity shown = controller.get();
        for (String click : System.getProperty("start.clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            View target = null;
            for (View root : windows())
                if (root.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())) != null && root.isShown())
                    target = root.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName()));
            System.out.println("Click: " + click);
            target.performClick();
            settle();
            while (shadowOf(shown).peekNextStartedActivityForResult() != null && PICTURE_APPS.contains(shadowOf(shown).peekNextStartedActivityForResult().intent.getAction())) {
                System.out.println("Answered: " + Screens.answerPictureApp(shown));
                settle();
            }
        }
        Object token = shown.getWindow().getAttributes().token, decor = shown.getWindow().getDecorView().getWindowToken();

        System.out.println("Activity: " + shown.getClass().getName() + (shown.isFinishing() ? " (finished)" : ""));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            Object owner = root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
            if (root.getVisibility() != View.VISIBLE || owner == null || owner != token && owner != decor) continue;
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("Window " + root.getClass().getSimpleName() + ": " + texts);
            draw(root, canvas, dm);
        }
        if (Screens.latestToast() != null) System.out.println("Toast: " + Screens.latestToast());
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** Runs the main looper for a few seconds of app time, so that replies and delays arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The root views of the windows, bottom first by window type (activity, dialogs, popups). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        roots.sort(java.util.Comparator.comparingInt(v -> v.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0));
        return roots;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Full-screen windows at the top left, smaller ones placed by their gravity. */
    private static void draw(View root, Canvas canvas, DisplayMetrics dm) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        boolean full = lp == null || lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
        int mode = full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        int gravity = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).gravity : Gravity.CENTER;
        if (gravity == Gravity.NO_GRAVITY) gravity = Gravity.CENTER;
        int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0 : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
                ? dm.widthPixels - root.getWidth() : (dm.widthPixels - root.getWidth()) / 2;
        int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? dm.heightPixels - root.getHeight() : (dm.heightPixels - root.getHeight()) / 2;
        if (!full) canvas.drawColor(0x80000000);
        canvas.save();
        canvas.translate(full ? 0 : x, full ? 0 : y);
        root.draw(canvas);
        canvas.restore();
    }
}
