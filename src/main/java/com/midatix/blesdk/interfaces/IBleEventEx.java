/*
 * Every event arrives as its own method call, so an implementer must provide all of them, even for
 * events it ignores. Command replies carry a success flag or the value read back, and
 * onRecvOffLineDataLength and onRecvOffLineDataDone carry both.
 */
package com.midatix.blesdk.interfaces;

import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;

/**
 * Everything the pen manager reports: scan results, connection state, dots and command replies.
 */
public interface IBleEventEx {

    void onReceiveDot(KCDot dot);

    void onBleDeviceScaned(KCBleDevice device);

    void onBleScanStop();

    void onBleReceiveMsg(String msg);

    void onSetBleFirmVersionFail();

    void onSetFirmVersionSuccess();

    void onBleFirmVersion(String version);

    void onBleConnect();

    void onBleDisConnect();

    void onBleDeviceReady();

    /**
     * Takes a boxed Boolean, unlike the other result methods, so a null can arrive; check it
     * before unboxing.
     */
    void onRecvSetShutDownTimeoutRes(Boolean flag);

    void onRecvReadSHowDownTimeoutRes(int timeout);

    void notSupportBle();

    void notOpenBle();

    void onMissingPermission(String permission);

    void resetFactory(boolean success);

    void onRcvPower(int power);

    void onRecvCaptureCameraImgLen(int len);

    /**
     * Pairs with onRecvCaptureCameraImgLen, which gives a length before the image data arrives
     * here with its own length.
     */
    void onRecvCaptureCameraImgDone(boolean success, String data, int len);

    void onRecvOffLineDataPause(boolean success);

    void onRecvMemerySize(int size);

    void onRecvOffLineDataLength(boolean success, int len);

    void onRecvOffLineDataDelete(boolean success);

    void onRecvOffLineDataDone(boolean success, int len);

    void onRecvAdjPenResult(boolean success);

    void onRecvSetCIDCMDResult(boolean success);

    void onRecvSetBleMacAddrResult(boolean success);
}
