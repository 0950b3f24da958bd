package com.midatix.blesdk.model;

import android.bluetooth.BluetoothDevice;

/**
 * A pen found by a scan, with the signal strength it was seen at.
 */
public class KCBleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public KCBleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
