package com.midatix.blesdk.manager;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;

// Class and field names are resolved by name by the protection runtime.
class MidaTixBleManager$KCBluetoothGattCallback$2 implements Runnable {
    /**
     * Final and assigned once, so run sees the string captured at creation.
     */
    final MidaTixBleManager.KCBluetoothGattCallback this$1;
    final String val$value;


    MidaTixBleManager$KCBluetoothGattCallback$2(MidaTixBleManager.KCBluetoothGattCallback gattCallback, String value) {
        this$1 = gattCallback;
        val$value = value;
    }

    @Override
    public void run() {
        // No arguments are passed. The captured string is read from the fields.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16033, this, null);
    }
}
