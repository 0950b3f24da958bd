/*
 * A Runnable that keeps a GATT callback, a string value and a MidaTixBleItem in final fields set
 * at construction. run passes only itself to the runtime, which reads those fields by name.
 */
package com.midatix.blesdk.manager;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;
import com.midatix.blesdk.model.MidaTixBleItem;

// Class and field names are resolved by name by the protection runtime.
class MidaTixBleManager$KCBluetoothGattCallback$1 implements Runnable {
    final MidaTixBleManager.KCBluetoothGattCallback this$1;
    final String val$value;
    final MidaTixBleItem val$penBleItem;


    /**
     * Neither argument is checked for null here.
     */
    MidaTixBleManager$KCBluetoothGattCallback$1(MidaTixBleManager.KCBluetoothGattCallback gattCallback, String value,
            MidaTixBleItem penBleItem) {
        this$1 = gattCallback;
        val$value = value;
        val$penBleItem = penBleItem;
    }

    @Override
    public void run() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16034, this, null);
    }
}
