/*
 * Data holder pairing a scanned Bluetooth device with its display state for a list. Nothing here
 * derives rssiTxt from rssi, so whoever updates rssi also sets the label; connect stays false and
 * rssi 0 until set.
 */
package com.taldetor.linkfitlife.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A band found by a scan: the device, whether it is the connected one, its signal strength and
 * the distance label shown for it ("最近" / "稍远").
 */
public class MyDevice {
    private BluetoothDevice device;
    private boolean connect;
    private int rssi;
    private String rssiTxt;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getRssiTxt() {
        return rssiTxt;
    }

    public void setRssiTxt(String rssiTxt) {
        this.rssiTxt = rssiTxt;
    }
}
