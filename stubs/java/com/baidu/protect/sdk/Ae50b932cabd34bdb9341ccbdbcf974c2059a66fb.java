package com.baidu.protect.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.midatix.blesdk.interfaces.IBleEventEx;
import com.midatix.blesdk.interfaces.IPenAlgoCallback;
import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;
import com.midatix.blesdk.model.KCDotType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * STAND-IN for the code-protection runtime that the pen SDK (com.midatix.blesdk) hands every
 * method body to, by method id. Neither that runtime nor the pen can be had here, so this decodes
 * nothing and rebuilds no hidden body: it acts as one simulated pen for the ids the app reaches,
 * and every other id does nothing and returns the type's default.
 * <p>
 * Settings, as Java system properties:
 * <ul>
 * <li>{@code pen.mac}: the pen's Bluetooth address (default 0C:61:CF:00:00:01);</li>
 * <li>{@code pen.name}: its name, starting with "KC" as the app expects (default KC-PEN-0001);</li>
 * <li>{@code pen.dots}: a text file whose dots are streamed after each connect, one dot a line:
 * page id, x, y, force, type (PEN_DOWN, PEN_MOVE or PEN_UP), comma separated; '#' starts a
 * comment;</li>
 * <li>{@code pen.power}: the battery value that the power command reports (default 4000).</li>
 * </ul>
 * Replies come on the main thread, as posted messages.
 */
public class Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb {

    private static final Object DOTS = new Object();

    private static MidaTixBleManager manager;
    private static Context context;
    private static Handler handler;
    private static IBleEventEx callback;
    private static IPenAlgoCallback algoCallback;
    private static boolean connected;
    private static boolean calligraphy;
    private static int algoMode;

    public static void v(int id, Object thiz, Object... args) {
        l(id, thiz, args);
    }

    public static boolean z(int id, Object thiz, Object... args) {
        return Boolean.TRUE.equals(l(id, thiz, args));
    }

    public static int i(int id, Object thiz, Object... args) {
        l(id, thiz, args);
        return 0;
    }

    public static long j(int id, Object thiz, Object... args) {
        l(id, thiz, args);
        return 0L;
    }

    public static Object l(int id, Object thiz, Object... args) {
        switch (id) {
            case -16030: // MidaTixBleManager.getInstance()
                return instance();
            case -16111: // init(Context)
                context = ((Context) args[0]).getApplicationContext();
                handler = new Handler(Looper.getMainLooper());
                return null;
            case -16128: // setCallback(IBleEventEx)
                callback = (IBleEventEx) args[0];
                return null;
            case -16118: // setPenAlgoCallback(IPenAlgoCallback)
                algoCallback = (IPenAlgoCallback) args[0];
                return null;
            case -16102: // isUsingCalligraphy()
                return calligraphy;
            case -16018: // enableCalligraphy()
                calligraphy = true;
                return null;
            case -16114: // startScan()
                startScan();
                return null;
            case -16113: // stopScan()
                post(() -> callback.onBleScanStop());
                return null;
            case -16022: // connectDevice(KCBleDevice)
            case -16101: // mConnectPen(KCBleDevice)
                connect();
                return null;
            case -16023: // disconnect()
                disconnect();
                return null;
            case -15916: // KCCommand.genPowerCommand()
                if (connected) post(() -> callback.onRcvPower(Integer.getInteger("pen.power", 4000)));
                return null;
            case -15906: // KCCommand.reqGetPenAlgoModeCMD()
                if (connected && algoCallback != null) post(() -> algoCallback.onGetAlgo(algoMode));
                return null;
            case -15907: // KCCommand.reqSetPenAlgoModeCMD(int)
                if (connected && algoCallback != null) {
                    algoMode = (Integer) args[0];
                    post(() -> algoCallback.onSetAlgoResult(true));
                }
                return null;
            default:
                return null;
        }
    }

    private static synchronized MidaTixBleManager instance() {
        if (manager == null) {
            try {
                Constructor<MidaTixBleManager> constructor = MidaTixBleManager.class.getDeclaredConstructor();
                constructor.setAccessible(true);
                manager = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return manager;
    }

    private static void post(Runnable reply) {
        if (callback != null) handler.post(reply);
    }

    private static void startScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null) {
            post(() -> callback.notSupportBle());
            return;
        }
        if (!adapter.isEnabled()) {
            post(() -> callback.notOpenBle());
            return;
        }
        String[] needed = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : needed) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                post(() -> callback.onMissingPermission(permission));
                return;
            }
        }
        BluetoothDevice device = adapter.getRemoteDevice(System.getProperty("pen.mac", "0C:61:CF:00:00:01"));
        nameDevice(device, System.getProperty("pen.name", "KC-PEN-0001"));
        post(() -> callback.onBleDeviceScaned(new KCBleDevice(device, -50, null)));
    }

    /**
     * A simulated pen has no advertisement to take its name from; under the Robolectric host the
     * device is given it through the host's shadow. On a phone nothing is changed.
     */
    private static void nameDevice(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.Shadows")
                    .getMethod("shadowOf", BluetoothDevice.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    private static void connect() {
        connected = true;
        post(() -> callback.onBleConnect());
        post(() -> callback.onBleDeviceReady());
        String file = System.getProperty("pen.dots");
        if (file == null || file.isEmpty()) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) line = line.substring(0, comment);
                if (line.trim().isEmpty()) continue;
                String[] f = line.split(",");
                KCDot dot = new KCDot(Long.parseLong(f[0].trim()), Double.parseDouble(f[1].trim()),
                        Double.parseDouble(f[2].trim()), Integer.parseInt(f[3].trim()),
                        KCDotType.valueOf(f[4].trim()));
                if (callback != null) handler.postAtTime(() -> callback.onReceiveDot(dot), DOTS, SystemClock.uptimeMillis());
            }
        } catch (IOException | RuntimeException e) {
            Log.e("PenStandIn", "dots file " + file + ": " + e);
        }
    }

    private static void disconnect() {
        if (!connected) return;
        connected = false;
        calligraphy = false;
        handler.removeCallbacksAndMessages(DOTS);
        post(() -> callback.onBleDisConnect());
    }
}
