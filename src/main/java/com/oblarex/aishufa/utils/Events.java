/*
 * Plain event types that EventBus matches to subscribers by class, so the empty classes carry
 * their meaning by type alone. Their fields are public and mutable, and one posted object reaches
 * every subscriber, so a change one subscriber makes is seen by the next. No constructor copies
 * its arguments.
 */
package com.oblarex.aishufa.utils;

import android.bluetooth.BluetoothDevice;

import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;

/**
 * The events the app posts on EventBus.
 */
public class Events {

    /**
     * A pen dot for the writing screens, with the book type it belongs to and whether its page
     * differs from the previous dot's.
     */
    public static class PointBean {
        public KCDot bean;
        public int bookType;
        public boolean isNewPage;

        public PointBean(KCDot bean, int bookType, boolean isNewPage) {
            this.bean = bean;
            this.bookType = bookType;
            this.isNewPage = isNewPage;
        }
    }

    public static class ReceiveDot {
    }

    public static class ClosePlay {
    }

    public static class DeviceScanBleDevice {
        public KCBleDevice device;

        public DeviceScanBleDevice(KCBleDevice device) {
            this.device = device;
        }
    }

    /**
     * DeviceConnected and FirstConnect hold the same name and address fields but are different
     * types, so a subscriber to one never receives the other.
     */
    public static class DeviceConnected {
        public String name;
        public String address;

        public DeviceConnected(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    public static class DeviceV2Connected {
    }

    public static class DeviceDisconnected {
    }

    /**
     * The pen that was just connected, to be remembered for the next start.
     */
    public static class FirstConnect {
        public String name;
        public String address;

        public FirstConnect(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    public static class ReceiveDeviceBattery {
        public int battery;
        public boolean warned;

        public ReceiveDeviceBattery(int battery, boolean warned) {
            this.battery = battery;
            this.warned = warned;
        }
    }

    public static class ReceiveError {
        public String msg;

        public ReceiveError(String msg) {
            this.msg = msg;
        }
    }

    public static class CheckBook {
        public int bookType;
        public String sonp;
        public String pageId;

        public CheckBook(int bookType, String sonp, String pageId) {
            this.bookType = bookType;
            this.sonp = sonp;
            this.pageId = pageId;
        }

        /**
         * This constructor leaves sonp and pageId null, so receivers must check them before use.
         */
        public CheckBook(int bookType) {
            this.bookType = bookType;
        }
    }

    /**
     * Writing outside every cell.
     */
    public static class TipsEmpty {
    }

    /**
     * Writing inside a cell again.
     */
    public static class TipsEmptyHide {
    }

    /**
     * The server's study limit was reached.
     */
    public static class StudyOverweight {
        /**
         * StudyOverweight and ReceiveError each carry one message string but are separate types,
         * so each reaches only its own subscribers.
         */
        public String msg;

        public StudyOverweight(String msg) {
            this.msg = msg;
        }
    }

    public static class RangeBean {
    }

    public static class UserLogout {
    }

    public static class NoPermission {
    }

    public static class MainV2BlueOFF {
    }

    public static class JumpVideoPlay {
        public String name;
        public String address;

        public JumpVideoPlay(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    public static class GetVideoUrl {
        public String name;

        public GetVideoUrl(String name) {
            this.name = name;
        }
    }

    /**
     * Carries the Android BluetoothDevice itself, whereas DeviceScanBleDevice carries a
     * KCBleDevice; the two are separate event types.
     */
    public static class Bang3Device {
        public BluetoothDevice device;

        public Bang3Device(BluetoothDevice device) {
            this.device = device;
        }
    }
}
