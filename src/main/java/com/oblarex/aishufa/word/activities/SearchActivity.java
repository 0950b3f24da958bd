/*
 * Scans for Bluetooth LE devices and returns the chosen device's name and address to the caller.
 * Each resume registers a Bluetooth state receiver and walks a chain: storage permission, coarse
 * location, fine location, Bluetooth on, then the LE scan. Each step moves to the next when it is
 * already satisfied, and the permission callbacks continue the chain after a grant. isRequesting
 * allows one request at a time, and isScanning guards starting and stopping the scan. Scan results
 * and Bang3Device events fill SearchAdapter. Tapping a device checks its MAC with the server, may
 * ask about a cached device, then returns it through doConnect.
 */
package com.oblarex.aishufa.word.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.adapter.SearchAdapter;
import com.oblarex.aishufa.dialog.LoadingDialog;
import com.oblarex.aishufa.request.ReqMacCheck;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.utils.Events;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity
        implements View.OnClickListener, SearchAdapter.OnItemClickListener {

    /**
     * Each step has its own code so onRequestPermissionsResult can tell which step answered.
     */
    private static final int PERMISSION_REQUEST1 = 100;
    private static final int PERMISSION_REQUEST2 = 200;
    private static final int PERMISSION_REQUEST3 = 400;
    private static final int REQUEST_BLUETOOTH_ENABLE = 300;
    /**
     * Time of the last accepted device tap, used for the 500 ms debounce in onItemClick.
     */
    private long lastClickTime = 0;
    private SearchAdapter searchAdapter;
    /**
     * True while a permission request or Bluetooth enabling is pending, and the request steps
     * return early while it is set. A grant clears it, and so does the button on a denial dialog.
     */
    private boolean isRequesting;
    /**
     * True between a started LE scan and stopScan, so the scan is neither started twice nor
     * stopped when idle.
     */
    private boolean isScanning;
    private IntentFilter filter =
            new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    /**
     * STATE_OFF stops the scan. STATE_ON restarts the chain, which reaches requestBluetooth with
     * the adapter on, clears isRequesting and starts scanning. Any other state is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_OFF: {
                    stopScan();
                    break;
                }
                case BluetoothAdapter.STATE_ON: {
                    requestPermission1();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EventBus.getDefault().register(this);

        searchAdapter = new SearchAdapter(this);
        searchAdapter.setOnItemClickListener(this);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(searchAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, and the scan is stopped on
        // pause, so scanning only runs while the screen is visible.
        registerReceiver(receiver, filter);
        requestPermission1();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST1:
                // A grant clears the flag and moves on to the next step. A denial shows a dialog
                // that cannot be cancelled; its button clears the flag and the chain stops until
                // the next resume or STATE_ON.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRequesting = false;
                    requestPermission2();
                } else {
                    dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                            .setTitle(R.string.permission_title)
                            .setMessage(R.string.permission_sdcard_message)
                            .setPositiveButton(R.string.permission_button, (dialog, which) -> {
                                isRequesting = false;
                                dialogCancel(dialog);
                            })
                            .setCancelable(false)
                            .create());
                }
                break;
            case PERMISSION_REQUEST2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRequesting = false;
                    requestPermission3();
                } else {
                    dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                            .setTitle(R.string.permission_title)
                            .setMessage(R.string.permission_location_message)
                            .setPositiveButton(R.string.permission_button, (dialog, which) -> {
                                isRequesting = false;
                                dialogCancel(dialog);
                            })
                            .setCancelable(false)
                            .create());
                }
                break;
            case PERMISSION_REQUEST3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRequesting = false;
                    requestBluetooth();
                } else {
                    dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                            .setTitle(R.string.permission_title)
                            .setMessage(R.string.permission_fine_location_message)
                            .setPositiveButton(R.string.permission_button, (dialog, which) -> {
                                isRequesting = false;
                                dialogCancel(dialog);
                            })
                            .setCancelable(false)
                            .create());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BLUETOOTH_ENABLE:
                // Any result other than OK explains the Bluetooth requirement in a dialog that
                // cannot be cancelled; both paths end with isRequesting cleared.
                if (resultCode == RESULT_OK) {
                    isRequesting = false;
                } else {
                    dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                            .setTitle(R.string.permission_title)
                            .setMessage(R.string.permission_bluetooth_message)
                            .setPositiveButton(R.string.permission_button, (dialog, which) -> {
                                isRequesting = false;
                                dialogCancel(dialog);
                            })
                            .setCancelable(false)
                            .create());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(final BluetoothDevice device) {
        // Taps within 500 ms of the last accepted one are ignored, e.g. a tap at 1000 ms and
        // another at 1300 ms keep only the first.
        if (System.currentTimeMillis() - lastClickTime < 500) return;
        lastClickTime = System.currentTimeMillis();
        // 校验蓝牙MAC
        new ReqMacCheck(new ReqMacCheck.Params(App.getInstance().getUser_2().user_id,
                device.getAddress()), new BaseResponse<BaseData>() {
            @Override
            public void onResponse(BaseRequest request, BaseData data) {
                if ("success".equals(data.return_code)) {
                    // 确认缓存中是否有蓝牙设备
                    if (!TextUtils.isEmpty(App.getInstance().getDeviceAddressCache())
                            && !App.getInstance().getDeviceAddressCache().equals(device.getAddress())) {
                        // Shown only when a different device is already cached. The positive
                        // button connects and saves this device on App; the negative button
                        // connects without saving it.
                        AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                                .setTitle(R.string.search_default_title)
                                .setMessage(R.string.search_default_message)
                                .setPositiveButton(R.string.search_default_button1, (d, which) -> {
                                    dialogCancel(d);
                                    doConnect(device.getName(), device.getAddress());
                                    App.setmDeviceName(device.getName());
                                    App.setmDeviceAddress(device.getAddress());
                                })
                                .setNegativeButton(R.string.search_default_button2, (d, which) -> {
                                    dialogCancel(d);
                                    doConnect(device.getName(), device.getAddress());
                                })
                                .setCancelable(false)
                                .create();
                        dialogShow(dialog);
                    } else {
                        doConnect(device.getName(), device.getAddress());
                        App.setmDeviceName(device.getName());
                        App.setmDeviceAddress(device.getAddress());
                    }
                } else {
                    App.getInstance().showToast(data.return_msg);
                }
            }
            @Override
            public void onResponseError(BaseRequest request) {
                App.getInstance().showToast(R.string.request_error);
            }
        }, new LoadingDialog(SearchActivity.this)).request();
    }

    /**
     * First step of the chain. When the storage permission is already held it goes on to the next
     * step; otherwise it sends a request unless one is already pending.
     */
    private void requestPermission1() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (isRequesting) return;
            isRequesting = true;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST1);
        } else {
            requestPermission2();
        }
    }

    private void requestPermission2() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (isRequesting) return;
            isRequesting = true;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST2);
        } else {
            requestPermission3();
        }
    }

    private void requestPermission3() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (isRequesting) return;
            isRequesting = true;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST3);
        } else {
            requestBluetooth();
        }
    }

    /**
     * When the adapter is missing or off, it sets the flag and calls enable() if an adapter
     * exists, and the STATE_ON broadcast then re-runs the chain. When the adapter is on, it clears
     * the flag and starts a scan unless one is running.
     */
    private void requestBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
            if (isRequesting) return;
            isRequesting = true;
            // devices without Bluetooth have no adapter to enable
            if (null != bluetoothAdapter) {
                bluetoothAdapter.enable();
            }
        } else {
            isRequesting = false;
            if (isScanning) return;
            isScanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    /**
     * The device list is cleared along with the scan, so a later scan fills it from empty.
     */
    private void stopScan() {
        if (!isScanning) return;
        isScanning = false;
        searchAdapter.clearDevice();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Returns the device to the caller through the "deviceName" and "deviceAddress" extras with
     * RESULT_OK, then closes the screen.
     */
    private void doConnect(String name, String address) {
        Intent intent = new Intent();
        intent.putExtra("deviceName", name);
        intent.putExtra("deviceAddress", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adds each device found by the LE scan to the list, together with its scan record.
     */
    private BluetoothAdapter.LeScanCallback scanCallback =
            new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            searchAdapter.addDevice(device, scanRecord);
        }
    };

    /**
     * Bang3Device events are delivered on the main thread and add event.device to the same list,
     * with a fixed string passed where the scan record would go.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.Bang3Device event) {
        searchAdapter.addDevice(event.device, "bangbangbang");
    }
}
