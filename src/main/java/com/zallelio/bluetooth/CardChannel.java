/*
 * Contract for a card connection: bind or unbind a DeviceInfo, check the link, exchange command
 * APDUs for responses, disconnect and release.
 */
package com.zallelio.bluetooth;

import com.zallelio.iface.sdk.bean.Capdu;
import com.zallelio.iface.sdk.bean.Rapdu;

import java.util.List;

public interface CardChannel {
    
    public void release();

    public boolean isConnected();

    public List<Rapdu> transceiveCommands(List<Capdu> capdus);
    
    public void disconnect();

    public int bindDevice(DeviceInfo deviceInfo);
    
    public int unbindDevice(DeviceInfo deviceInfo);

}
