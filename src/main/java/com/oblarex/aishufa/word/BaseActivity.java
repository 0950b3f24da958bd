/*
 * Shared screen behaviour. The lifecycle callbacks keep App's activity list, EventBus registration
 * and the tracked dialogs in step, and onDestroy tears all of them down. The pen flow runs
 * showStart, showSearchPopup, connect, or checkMac, scan, connect for the saved pen. It ends in
 * the SDK's connection events, which every registered screen receives; picked and Api.mScanning
 * decide which screen acts on them.
 */
package com.oblarex.aishufa.word;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.dialog.LoadingDialog;
import com.oblarex.aishufa.pojo.SendSmsCodeBean;
import com.oblarex.aishufa.request.ReqSysVersion;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.requestNet.DesCallBack;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.utils.Events;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.activity.BijiChangeActivity;
import com.oblarex.aishufa.v2.bean.WhiteMacBean;
import com.oblarex.aishufa.v2.popup.PenBijiPopup;
import com.oblarex.aishufa.v2.popup.PenConnectPopup;
import com.oblarex.aishufa.v2.popup.PenConnectedPopup;
import com.oblarex.aishufa.v2.popup.PenDianliangPopup;
import com.oblarex.aishufa.v2.popup.PenSearchPopup;
import com.oblarex.aishufa.v2.popup.UpdatePwdPopup;
import com.oblarex.aishufa.word.activities.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every screen: reports itself to App, registers on EventBus once its subclass has been
 * created (some subclasses register themselves in onCreate), keeps its dialogs, and runs the pen
 * flow (connect prompt, search, connect, reconnect to a saved pen).
 */
public class BaseActivity extends AppCompatActivity {

    public PenSearchPopup penSearchPopup;
    /** The pens reported by the running scan. */
    public ArrayList<KCBleDevice> devices = new ArrayList<>();

    /**
     * Dialogs shown through dialogShow, each listed once, so that dialogClear can dismiss whatever
     * is still open when the activity is destroyed.
     */
    private final ArrayList<Dialog> dialogs = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;
    private long lastClickTime;
    /** A pen picked in the search popup is connecting: its connect is the first (Events.FirstConnect). */
    private boolean picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().activityCreate(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registering here, after the subclass's onCreate, lets the check skip a subclass that
        // already registered itself there, since EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().activityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) loadingDialog.dismiss();
        dialogClear();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        App.getInstance().activityDestroy(this);
    }

    public void jumpActivity(Class<?> c) {
        jumpActivity(c, null);
    }

    public void jumpActivity(Class<?> c, Bundle extras) {
        Intent intent = new Intent(this, c);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /** Full screen: status and navigation bars hidden until swiped in. */
    public void hideStable() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** True when a tap comes within 800 ms of the last accepted one. */
    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: after a tap accepted at time t, a tap at t + 500 is rejected without moving
        // lastClickTime. A tap at t + 900 is accepted, because the gap is measured from the last
        // accepted tap.
        if (now - lastClickTime < 800) return true;
        lastClickTime = now;
        return false;
    }

    public boolean isGpsEnable() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled; a missing
        // service gives false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** May be called from any thread. */
    public void showLoading() {
        // Posting to the main looper lets network callbacks on other threads call this. The state
        // check stops a dialog from being shown for an activity that is finishing or destroyed.
        mainHandler.post(() -> {
            if (isFinishing() || isDestroyed()) return;
            // A single dialog is created on first use and then reused; showing it while it is
            // already visible does nothing.
            if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
            if (!loadingDialog.isShowing()) loadingDialog.show();
        });
    }

    /** May be called from any thread. */
    public void dismissLoading() {
        mainHandler.post(() -> {
            // A dismiss posted after destroy is skipped, because onDestroy has already dismissed
            // the dialog directly.
            if (loadingDialog != null && !isDestroyed()) loadingDialog.dismiss();
        });
    }

    public void dialogShow(Dialog dialog) {
        if (dialog == null) return;
        // The contains check keeps the list free of duplicates when the same dialog is shown
        // again.
        if (!dialogs.contains(dialog)) dialogs.add(dialog);
        dialog.show();
    }

    public void dialogCancel(DialogInterface dialog) {
        if (dialog == null) return;
        // Takes the DialogInterface that a button listener receives, as showUpdateDialog passes
        // it.
        dialogs.remove(dialog);
        dialog.dismiss();
    }

    public void dialogClear() {
        // Iterates over a copy so the loop is unaffected if the list changes while dialogs are
        // dismissed; the list is emptied afterwards.
        for (Dialog d : new ArrayList<>(dialogs)) d.dismiss();
        dialogs.clear();
    }

    /** A newer version than this build was announced. */
    public void showUpdateDialog(ReqSysVersion.VersionBean info) {
        dialogShow(new AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("发现新版本 " + info.client_version + "，请更新后使用")
                .setPositiveButton(R.string.grade_confirm, (d, w) -> dialogCancel(d))
                .create());
    }

    /** Forgotten password: SMS code, then a new password (as ForgetActivity does it). */
    public void showUpdatePwdPopup() {
        UpdatePwdPopup popup = new UpdatePwdPopup(this);
        popup.setBtnClick(new UpdatePwdPopup.BtnClick() {
            @Override
            public void click(String phone, String code, String pwd) {
                // Sends type "2" with the code, and the same password as both password and
                // re_password.
                HashMap<String, String> maps = new HashMap<>();
                maps.put("type", "2");
                maps.put("mobile", phone);
                maps.put("code", code);
                maps.put("password", pwd);
                maps.put("re_password", pwd);
                maps.put("businessCode", "1");
                MainVM.INSTANCE.passportFindPwd(maps, new DesCallBack<Object>() {
                    @Override
                    public void success(Object any) {
                        // The popup closes only on success; on failure it stays open so the user
                        // can try again.
                        App.getInstance().showToast(R.string.udate_success);
                        popup.dismiss();
                    }

                    @Override
                    public void failed(Throwable e) {
                        App.getInstance().showToast(R.string.request_error);
                    }
                });
            }

            @Override
            public void sendCode(String phone) {
                sendYzmCode(phone);
            }
        });
        popup.showPopupWindow();
    }

    /** Sends an SMS code to the phone. */
    public void sendYzmCode(String phone) {
        // Success needs no action here; only a failure is reported.
        MainVM.INSTANCE.sendRegCode(phone, new DesCallBack<SendSmsCodeBean>() {
            @Override
            public void success(SendSmsCodeBean any) {
            }

            @Override
            public void failed(Throwable e) {
                App.getInstance().showToast(R.string.request_error);
            }
        });
    }

    /** Start of the pen flow: the prompt, then the search. */
    public void showStart() {
        new PenConnectPopup(this).setBtnClick(this::showSearchPopup).showPopupWindow();
    }

    public void showSearchPopup() {
        penSearchPopup = new PenSearchPopup(this).setBtnClick(new PenSearchPopup.BtnClick() {
            @Override
            public void click(KCBleDevice kcBleDevice) {
                // Marks this connect as user-picked so that DeviceConnected posts FirstConnect. A
                // reconnect through checkMac leaves the flag false.
                picked = true;
                connect(kcBleDevice);
            }

            @Override
            public void timeout() {
                ToastUtils.showShort("没有搜索到智能笔，请打开笔的电源后重试");
            }
        });
        penSearchPopup.showPopupWindow();
    }

    private void connect(KCBleDevice device) {
        // The name and address are stored before connecting, so App holds them even if the connect
        // fails.
        App.setmDeviceName(device.getDevice().getName());
        App.setmDeviceAddress(device.getDevice().getAddress());
        // The loading dialog stays up until a DeviceConnected, FirstConnect or DeviceDisconnected
        // event, or the exception below, dismisses it.
        showLoading();
        try {
            MidaTixBleManager.getInstance().connectDevice(device);
        } catch (KCBLEException e) {
            dismissLoading();
            ToastUtils.showShort(e.getMessage());
        }
    }

    /**
     * Reconnects to the saved pen: the server must know the MAC, then a scan looks for it. While
     * Api.mScanning is set, the saved pen (SP "last_connect_mac") is connected as soon as it is seen.
     */
    public void checkMac(String mac, String name) {
        MainVM.INSTANCE.pencilConnect(mac, new DesCallBack<WhiteMacBean>() {
            @Override
            public void success(WhiteMacBean any) {
                // Set before startScan so that results arriving at once are checked; it is cleared
                // again if the scan cannot start.
                Api.mScanning = true;
                try {
                    MidaTixBleManager.getInstance().startScan();
                } catch (KCBLEException e) {
                    Api.mScanning = false;
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void failed(Throwable e) {
                ToastUtils.showShort(name + " " + e.getMessage());
            }
        });
    }

    public void showConnectedPopup() {
        new PenConnectedPopup(this).showPopupWindow();
    }

    /** Offers pen trace calibration. */
    public void showBijiPopup() {
        new PenBijiPopup(this).setBtnClick(() -> jumpActivity(BijiChangeActivity.class)).showPopupWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.DeviceScanBleDevice event) {
        boolean known = false;
        // The devices list is deduplicated by exact address, but the popup is still passed every
        // result.
        for (KCBleDevice d : devices)
            known |= d.getDevice().getAddress().equals(event.device.getDevice().getAddress());
        if (!known) devices.add(event.device);
        if (penSearchPopup != null && penSearchPopup.isShowing()) penSearchPopup.addDevice(event.device);
        // Only the address saved in SP connects, compared ignoring case; the mac passed to
        // checkMac is only sent to the server.
        if (Api.mScanning && event.device.getDevice().getAddress()
                .equalsIgnoreCase(SPUtils.getInstance(this).getString("last_connect_mac"))) {
            // Cleared first so that later scan results do not connect again. This also covers the
            // same result arriving at other registered screens after this one.
            Api.mScanning = false;
            MidaTixBleManager.getInstance().stopScan();
            connect(event.device);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.DeviceConnected event) {
        dismissLoading();
        if (penSearchPopup != null) penSearchPopup.dismiss();
        // Only the screen whose search popup picked the pen posts FirstConnect, and only once per
        // pick.
        if (picked) {
            picked = false;
            EventBus.getDefault().post(new Events.FirstConnect(event.name, event.address));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.FirstConnect event) {
        dismissLoading();
        // FirstConnect also reaches the screen that posted it, right after its own DeviceConnected
        // handling.
        if (penSearchPopup != null) penSearchPopup.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.DeviceDisconnected event) {
        dismissLoading();
    }

    /** The pen's battery, as a power command brought it back, is low. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveDeviceBattery event) {
        // Every registered screen receives this event; only the top one shows the popup.
        if (App.getInstance().activityNotTop(this)) return;
        new PenDianliangPopup(this, event.battery).showPopupWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.StudyOverweight event) {
        if (App.getInstance().activityNotTop(this)) return;
        App.getInstance().showToast(event.msg);
    }

    /** The session ended (the server refused the token): back to login, once, from the top screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.UserLogout event) {
        if (App.getInstance().activityNotTop(this)) return;
        // The user and App's screen list are cleared before login is started from this screen's
        // context.
        App.getInstance().setUser(null);
        App.getInstance().activityClear();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
