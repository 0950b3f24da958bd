package com.oblarex.aishufa.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * The host's Bluetooth radio, which Robolectric lacks: the simulated pen (pen.mac, pen.name, as the
 * pen stand-in has them) is seen by each LE scan the framework's adapter is running.
 */
public final class Radio {
    private Radio() {
    }

    public static void advertisePen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice pen = adapter.getRemoteDevice(System.getProperty("pen.mac", "0C:61:CF:00:00:01"));
        shadowOf(pen).setName(System.getProperty("pen.name", "KC-PEN-0001"));
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            scan.onLeScan(pen, -50, new byte[0]);
    }
}
