/*
 * Binder-compatible service contract for starting and stopping a device link, checking
 * availability, binding devices and moving raw command and result bytes.
 */
package com.zallelio.bluetooth;

import android.os.IInterface;

public interface DeviceService extends IInterface{

    public void start();
    
    public void stop();
    
    public boolean isAvailable();
    
    public int bindDevice(DeviceInfo deviceInfo);
    
    public int unbindDevice(DeviceInfo deviceInfo);
    
    public byte[] transmit(byte[] cmd);

    public byte[] receive(byte[] result);

}
