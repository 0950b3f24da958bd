/*
 * Exposes command entry points as static void methods. Each method's whole body is one static call
 * to Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v with a negative integer key unique to that
 * method, a null second argument, and then the method's own parameters, or a single null when it
 * has none. The class holds no fields, so nothing here links one call to another or requires a
 * call order. None of the methods returns a value. Overloads that add a BluetoothDevice use a key
 * of their own, so choosing an overload changes which key is sent, not just the arguments.
 */
package com.midatix.blesdk.command;

import android.bluetooth.BluetoothDevice;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;

/**
 * Only static methods are declared, so an instance of the implicit constructor carries nothing
 * these methods use.
 */
public class KCCommand {
    public static void genPowerCommand () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15916, null, null);
    }

    public static void genMemeryUsageCommand () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15919, null, null);
    }

    public static void genFirmVersionCommand () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15917, null, null);
    }

    /**
     * Uses key -15920 rather than the -15917 of the overload above, so passing a device selects a
     * different keyed call instead of filling in an optional argument.
     */
    public static void genFirmVersionCommand (BluetoothDevice device) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15920, null, device);
    }

    public static void stopAdjPen () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15926, null, null);
    }

    public static void genDeleteOfflineDataCommand () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15918, null, null);
    }

    public static void genRequestOfflineDataCommand () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15915, null, null);
    }

    public static void genPauseOfflineDataCommand () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15913, null, null);
    }

    /**
     * The boolean, like the int and long parameters below, is autoboxed for the call.
     */
    public static void genOfflineDataLenCommand (boolean flag) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15914, null, flag);
    }

    public static void genUnixTime (long time) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15910, null, time);
    }

    public static void reqCameraImgCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15909, null, null);
    }

    public static void reqGetPenAlgoModeCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15906, null, null);
    }

    public static void reqGetShutDownTimeoutCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15905, null, null);
    }

    public static void reqGetCameraRRateCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15911, null, null);
    }

    public static void reqGetTXPowerCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15908, null, null);
    }

    public static void reqCameraImgDataCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15912, null, null);
    }

    /**
     * The int is forwarded unchanged and no range is checked here, so zero or negative values
     * reach the call as given.
     */
    public static void reqSetShutDownTimeoutCMD (int timeout) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15934, null, timeout);
    }

    public static void reqSetPenAlgoModeCMD (int mode) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15907, null, mode);
    }

    /**
     * No argument is checked before the call, so a null version is forwarded as is; the same holds
     * for the other String parameters below.
     */
    public static void setFirmVersionCMD (String version) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15930, null, version);
    }

    public static void setFirmVersionCMD (String version, BluetoothDevice device) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15929, null, version, device);
    }

    public static void setCIDCMD (String cid) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15935, null, cid);
    }

    public static void setBleMacAddrCMD (String mac) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15936, null, mac);
    }

    public static void startAdjPen () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15931, null, null);
    }

    public static void resetFactory () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15933, null, null);
    }

    public static void shutDownCMD () {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15932, null, null);
    }
}
