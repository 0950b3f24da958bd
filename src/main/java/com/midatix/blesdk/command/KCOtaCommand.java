/*
 * Groups static entry points that take a File, a byte array with an index, or a BluetoothDevice.
 * Each forwards them to Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb with a key of its own and a null
 * second argument. The two String-returning methods cast the result of their call to String, so a
 * non-String result surfaces as a ClassCastException at the caller. The rest return nothing.
 */
package com.midatix.blesdk.command;

import android.bluetooth.BluetoothDevice;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;

import java.io.File;

public class KCOtaCommand {
    /**
     * Public, static and not final, so any code can reassign this shared 198, and every later
     * reader in the process sees the new value.
     */
    public static int OTA_PACKET_CONTENT_BUFFER_SIZE = 198;
    private static final String CMD_BEGIN = "01";
    private static final String CMD_DATA = "02";
    private static final String CMD_END = "00";
    private static final String CMD_ABORT = "FF";
    private static int otaSequence = 0;

    private static String wrapCommand(String command) {
        return (String)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15925, null, command);
    }

    public static void sendOTAFileDataCommand(byte[] data, int index, BluetoothDevice device) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15885, null, data, index, device);
    }

    public static void sendOTAFileDataCommand(byte[] data, int index) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15886, null, data, index);
    }

    public static void getOTAEndCommand() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15921, null, null);
    }

    public static void getOTAEndCommand(BluetoothDevice device) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15924, null, device);
    }

    public static void getOTAFileDataCommand(byte[] data, int index) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15923, null, data, index);
    }

    public static String getOTACommand(byte[] data, int index) {
        return (String)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15922, null, data, index);
    }

    public static void getOTABeginCommand(File file) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15928, null, file);
    }

    public static void getOTABeginCommand(File file, BluetoothDevice device) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15927, null, file, device);
    }
}
