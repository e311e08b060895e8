/*
 * Returns device name, address, battery and version as raw bytes, and confirms name, factory-mode
 * and MCU-mode writes.
 */
package com.taldetor.linkfitlife.callback;

/**
 * 设备信息的回调接口
 */

public interface DeviceInfoCallback {

    void getName(byte[] data);

    void getAddress(byte[] data);

    void getBattery(byte[] data);

    void getVerSion(byte[] data);

    void setNameCallBack();

    void setFactoryModeCallBack();

    void setMcuModeCallBack();
}
