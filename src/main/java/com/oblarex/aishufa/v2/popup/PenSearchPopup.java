/*
 * Runs a Bluetooth pen search inside a popup for up to 60 seconds. The constructor first sets up
 * the list and the loading image. It then either asks for Bluetooth to be enabled or starts a
 * MidaTixBleManager scan, registers an adapter-state receiver and starts the 60-second countdown.
 * The owner feeds scan results in through addDevice. When a device whose address contains the
 * saved "mac_end" text arrives, the search panel gives way to the list and the countdown stops. A
 * device reaches the owner's BtnClick either from a tap or from a short automatic pick. If the
 * countdown ends, timeout is called and the popup dismisses.
 */
package com.oblarex.aishufa.v2.popup;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.utils.LogUtil;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.adapter.SearchV2Adapter;
import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;

import razerdp.basepopup.BasePopupWindow;

public class PenSearchPopup extends BasePopupWindow {
    private BtnClick btnClick;
    /**
     * Set once a device is handed over by a tap, and in onDestroy. It stops count3DownTimer's
     * automatic pick from sending a second device.
     */
    private boolean isConnect = false;
    private LinearLayout linear_search;
    private RecyclerView recycler_devices;
    private AppCompatImageView search_gif;
    private TextView text_daojishi;

    /**
     * isRequesting and isScanning make repeated requestBluetooth calls, such as those from the
     * receiver, harmless. While a flag is set, enabling is not requested again and no second scan
     * starts.
     */
    private boolean isRequesting;
    private int REQUEST_BLUETOOTH_ENABLE = 300;
    private boolean isScanning;
    private SearchV2Adapter searchV2Adapter;
    private FrameLayout iv_popup_deleted;


    public PenSearchPopup(Context context) {
        super(context);

        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        recycler_devices = findViewById(R.id.recycler_devices);
        ((SimpleItemAnimator) recycler_devices.getItemAnimator()).setSupportsChangeAnimations(false);

        linear_search = findViewById(R.id.linear_search);
        search_gif = findViewById(R.id.search_gif);
        text_daojishi = findViewById(R.id.text_daojishi);

        // Glide loads the mipmap resource into search_gif, bound to the popup's context.
        Glide.with(getContext())
                .load(R.mipmap.iv_sacan_gif)
                .into(search_gif);

        // dismiss() cancels the timer, stops the scan and unregisters the receiver.
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter must exist before requestBluetooth, because the delayed check there reads
        // its item count.
        initAdapter();
        requestBluetooth();
        // Listens for adapter on/off changes: switching Bluetooth on starts the scan, off stops it.
        getContext().registerReceiver(receiver, filter);
        countDownTimer.start();
    }


    /**
     * 倒计时类，总时长60S，每隔1秒运行一次onTick
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the value, so 59999 ms left shows 59 and 1999 ms shows 1.
            text_daojishi.setText("正在搜索智能笔("+millisUntilFinished/1000+")...");
        }

        @Override
        public void onFinish() {
            // This runs only if nothing cancelled the timer within 60 s. addDevice cancels it once
            // the saved device is seen, so in that case no timeout reaches the owner.
            btnClick.timeout();
            dismiss();
        }
    };

    /**
     * A 3200 ms span with 1 s ticks gives the adapter 3, 2, then 1, and onFinish follows about 200
     * ms after the last tick. The extra 200 ms makes the first truncated value 3 rather than 2.
     */
    private CountDownTimer count3DownTimer = new CountDownTimer(3200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            searchV2Adapter.daojishi((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (btnClick != null) {
                // If the list is empty, for example after stopScan cleared it, nothing is picked.
                if (searchV2Adapter.getDevices().size() == 0) {
                    return;
                }
                // A tap sets isConnect and cancels this timer. The first listed device is
                // therefore sent only when nothing was chosen by hand.
                if (!isConnect) {
                    btnClick.click(searchV2Adapter.getDevices().get(0));
                }
            }
        }
    };


    private IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With ERROR as the default, an intent without the extra matches no case. The
            // TURNING_ON and TURNING_OFF states are ignored as well.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            LogUtil.i("搜索蓝牙的BroadcastReceiver");
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    stopScan();
                    break;
                case BluetoothAdapter.STATE_ON:
                    // After ON, requestBluetooth takes its enabled branch, clears isRequesting and
                    // starts the scan that could not run while the adapter was off.
                    requestBluetooth();
                    break;
            }
        }
    };

    public void addDevice(KCBleDevice bleDevice) {
        // The match check runs only while the search panel is visible. After the first match,
        // later devices are simply added to the list.
        if (linear_search.getVisibility() == View.VISIBLE) {
            if (SPUtils.getInstance(getContext()).contains("mac_end")) {
                String mac_end = SPUtils.getInstance(getContext()).getString("mac_end");
                // The address is lower-cased before the substring test, so the saved text matches
                // only if its letters are lower case too.
                if (bleDevice.getDevice().getAddress().toLowerCase().contains(mac_end)) {
                    linear_search.setVisibility(View.GONE);
                    recycler_devices.setVisibility(View.VISIBLE);
                    countDownTimer.cancel();
                }
            }
        }
        // Every device reaches the adapter, whether it matched or not.
        searchV2Adapter.addDevice(bleDevice, "");
    }

    private void initAdapter() {
        recycler_devices.setLayoutManager(new LinearLayoutManager(getContext()));
        searchV2Adapter = new SearchV2Adapter(getContext());
        recycler_devices.setAdapter(searchV2Adapter);
        // A tap marks the popup connected and cancels the automatic pick before handing the device
        // over, so the owner gets only the tapped device. With no callback set, taps do nothing.
        searchV2Adapter.setOnItemClickListener(new SearchV2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(KCBleDevice kcBleDevice) {
                if (btnClick != null) {
                    isConnect = true;
                    count3DownTimer.cancel();
                    btnClick.click(kcBleDevice);
                }
            }
        });
    }

    private void requestBluetooth() {
        LogUtil.i("开始搜索蓝牙");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and a disabled one share this branch. enable is called only on a real
        // adapter. isRequesting makes later calls return early until the ON broadcast arrives.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            if (isRequesting) {
                return;
            }
            isRequesting = true;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.enable();
            }
        } else {
            isRequesting = false;
            if (isScanning) {
                return;
            }
            isScanning = true;
            try {
                MidaTixBleManager.getInstance().startScan();
            } catch (KCBLEException e) {
                // A scan failure is logged and clears isScanning, so Bluetooth coming on again retries.
                e.printStackTrace();
                isScanning = false;
            }
            // One second after the scan starts, the automatic pick starts only if exactly one
            // device is listed. With zero or several devices the user has to tap. The Handler uses
            // the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchV2Adapter.getItemCount() == 1) {
                        count3DownTimer.start();
                    }
                }
            }, 1000);

        }
    }


    private void stopScan() {
        // The manager's stopScan is called every time, but the flag reset and list clearing happen
        // only while a scan is flagged, so the list is cleared once per scan.
        MidaTixBleManager.getInstance().stopScan();
        if (!isScanning) return;
        isScanning = false;
        searchV2Adapter.clearDevice();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_search);
    }


    /**
     * However the popup closes (close button, timeout, its owner), the timer stops, the scan stops
     * and the receiver, registered once in the constructor, is unregistered once.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            countDownTimer.cancel();
            stopScan();
            getContext().unregisterReceiver(receiver);
        }
        super.dismiss();
    }

    public PenSearchPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marking the popup connected and cancelling both timers means neither a timeout nor an
        // automatic pick reaches the owner after destruction.
        isConnect = true;
        countDownTimer.cancel();
        count3DownTimer.cancel();
    }

    /**
     * click receives the device chosen by a tap or by the automatic pick. timeout runs when the
     * 60-second search ends.
     */
    public interface BtnClick {
        void click(KCBleDevice kcBleDevice);

        void timeout();
    }


}
