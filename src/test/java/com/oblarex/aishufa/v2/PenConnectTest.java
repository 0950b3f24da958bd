/*
 * Exercises pen pairing from MainV2Activity with the simulated BLE pen: the search popup and its
 * device list, the connected state, battery display, disconnect, reconnecting to the saved
 * address, and the search's Bluetooth-state receiver. setUp signs in, installs a fresh event bus,
 * stores the pen's address suffix, turns the adapter on and gives every MediaPlayer a fixed media
 * info. Every screen is built through open, so tearDown can destroy those a test left alive before
 * disconnecting the pen, draining the main looper and resetting the static connection flags. Tests
 * that need Bluetooth call grantBluetooth first; the permission test depends on not calling it.
 */
package com.oblarex.aishufa.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.adapter.SearchV2Adapter;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The simulated pen (pen.mac 0C:61:CF:00:00:01 by default) from the home screen: search, pick,
 * battery, disconnect, and the reconnect to the saved pen.
 */
@RunWith(RobolectricTestRunner.class)
public class PenConnectTest {
    /**
     * The pen's address can be overridden with the pen.mac system property; the default is used
     * otherwise.
     */
    private static final String PEN = System.getProperty("pen.mac", "0C:61:CF:00:00:01");
    private App app;
    /** Every screen a test opens; destroyed after it, so none stays subscribed to pen events. */
    private final List<ActivityController<MainV2Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        Screens.freshEventBus();
        app = (App) RuntimeEnvironment.getApplication();
        StandInServer.User u = Screens.signIn();
        // The suffix as the personal centre stores it: lower case, a colon after two characters.
        SPUtils.getInstance(app).put("mac_end", PEN.substring(PEN.length() - 5).toLowerCase());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every media source reports a 500 ms duration and no preparation delay, so sounds can
        // prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        // Screens a test already destroyed are skipped, so none is destroyed twice.
        for (ActivityController<MainV2Activity> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // The pen is dropped so the next test starts disconnected.
        MidaTixBleManager.getInstance().disconnect();
        // Runs whatever the disconnect posted before the flags below are reset.
        shadowOf(Looper.getMainLooper()).idle();
        // These connection flags are static and changed by the screens, so they are put back to
        // their starting values.
        Api.isZidongConnect = true;
        Api.mScanning = false;
        App.isConnected = false;
    }

    @Test
    public void searchPickBatteryDisconnectThenReconnectOnTheNextStart() {
        grantBluetooth();
        ActivityController<MainV2Activity> home = open();
        MainV2Activity a = home.get();
        a.findViewById(R.id.connect_pen).performClick();
        latestPopup().findViewById(R.id.text_start_connect).performClick();
        // Lets the scan post its results into the list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = latestPopup().findViewById(R.id.recycler_devices);
        // The simulated pen is expected as the only, and so first, row.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.address)).getText().toString().endsWith(PEN));
        row.findViewById(R.id.text_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one window holds tex_content, the connected popup.
        assertEquals(1, windowsWith(a, R.id.tex_content).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.connected_yes).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.connect_pen).getVisibility());
        // The full address is saved, which is what the reconnect at the end relies on.
        assertEquals(PEN, SPUtils.getInstance(app).getString("last_connect_mac"));
        // The search popup is closed and listens for Bluetooth no more.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)));

        a.findViewById(R.id.connected_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The battery comes from the pen.power property, 4000 unless set.
        assertEquals(System.getProperty("pen.power", "4000"), app.getPenBattery());
        // In the connected popup, the same button ends the connection.
        latestPopup().findViewById(R.id.text_start_connect).performClick();
        // Fifteen seconds of main-looper time let delayed disconnect work run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(BaseApplication.mDeviceConnected);
        assertEquals(View.VISIBLE, a.findViewById(R.id.connect_pen).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.connected_yes).getVisibility());
        // The first screen is torn down, so the next one can only reconnect from the saved
        // address.
        home.pause().stop().destroy();

        MainV2Activity again = open().get();
        // Two seconds let the new screen's delayed reconnect start before the test waits for the
        // connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.idleUntil(() -> BaseApplication.mDeviceConnected);
        assertEquals(View.VISIBLE, again.findViewById(R.id.connected_yes).getVisibility());
    }

    @Test
    public void aDroppedPenIsFoundAgainWhileAutoConnectIsOn() {
        MainV2Activity a = homeWithTheSavedPen();

        // A drop while automatic connect is still on, as tearDown leaves it.
        MidaTixBleManager.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the pen is connected again and the screen shows it.
        assertTrue(BaseApplication.mDeviceConnected);
        assertEquals(View.VISIBLE, a.findViewById(R.id.connected_yes).getVisibility());
        // The connected popup of the first connect and that of the new one.
        assertEquals(2, windowsWith(a, R.id.tex_content).size());
    }

    @Test
    public void aLowBatteryIsShownWithThePenInfo() {
        MainV2Activity a = homeWithTheSavedPen();
        // setProperty returns the previous value, which the finally block restores, or clears if
        // there was none, so other tests see the default.
        String power = System.setProperty("pen.power", "3500");
        try {
            a.findViewById(R.id.connected_yes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            if (power == null) System.clearProperty("pen.power");
            else System.setProperty("pen.power", power);
        }
        // Read after the property is restored; the popup was already built with the low value.
        assertEquals("电量不足", ((TextView) latestPopup().findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void withoutBluetoothPermissionTheSearchSaysSo() {
        // No grantBluetooth here, so the scan has no permission.
        MainV2Activity a = open().get();
        a.findViewById(R.id.connect_pen).performClick();
        latestPopup().findViewById(R.id.text_start_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // blankj's ToastUtils shows its text in a view of its own.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // Only the start of the message is checked.
        assertTrue(toast.getText().toString().startsWith("蓝牙未授权"));
    }

    @Test
    public void theSearchScansOnceBluetoothComesOnKeepsEachPenInItsRowAndBackEndsIt() {
        grantBluetooth();
        // The adapter is off when the search opens, so the scan has to wait for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainV2Activity a = open().get();
        a.findViewById(R.id.connect_pen).performClick();
        latestPopup().findViewById(R.id.text_start_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning Bluetooth on reaches the popup only through this broadcast to its registered
        // receiver.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = latestPopup().findViewById(R.id.recycler_devices);
        // The row view is taken now, before more devices change the list.
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        // A stronger pen sorts first, the first pen reports again, and a tap comes before the list is laid out anew.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0C:61:CF:11:00:01");
        // An RSSI of -40 is stronger than -60, so this pen must sort ahead of the first one.
        a.penSearchPopup.addDevice(new KCBleDevice(other, -40, null));
        // The first pen reports again with a new signal; it must not get a second row.
        a.penSearchPopup.addDevice(new KCBleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEN), -60, null));
        row.findViewById(R.id.text_connect).performClick();
        // Two entries in signal order, the first pen once, even after a tap on a row view taken
        // before the change.
        assertEquals(Arrays.asList(other.getAddress(), PEN), ((SearchV2Adapter) list.getAdapter()).getDevices().stream()
                .map(d -> d.getDevice().getAddress()).collect(Collectors.toList()));

        View window = latestPopup().getRootView();
        // Back is sent as a down and an up event to the popup's root view.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.penSearchPopup.isShowing());
        // Closing the popup also unregisters its Bluetooth-state receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)));
    }

    /** Home, started with a pen saved from before: it reconnects to it. */
    private MainV2Activity homeWithTheSavedPen() {
        grantBluetooth();
        // A pen saved from before makes the new screen try to reconnect on start.
        SPUtils.getInstance(app).put("last_connect_mac", PEN);
        MainV2Activity a = open().get();
        // Two seconds let the delayed reconnect begin before waiting for the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.idleUntil(() -> BaseApplication.mDeviceConnected);
        return a;
    }

    private ActivityController<MainV2Activity> open() {
        ActivityController<MainV2Activity> c = Robolectric.buildActivity(MainV2Activity.class).setup();
        // Recorded so tearDown can destroy it even if the test does not.
        opened.add(c);
        return c;
    }

    private void grantBluetooth() {
        // Both the newer Bluetooth permissions and the location ones are granted, so the scan is
        // allowed whichever set is checked.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private View latestPopup() {
        // The content of the most recent popup window, which is whichever popup the last click
        // opened.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static List<View> windowsWith(Activity a, int id) {
        // A copy of the window manager's view list, so removeIf changes only the copy.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews());
        // Keeps only the windows that contain the given view id.
        views.removeIf(v -> v.findViewById(id) == null);
        return views;
    }
}
