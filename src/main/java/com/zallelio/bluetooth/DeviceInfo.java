/*
 * Describes a paired device by ID, name, MAC, model and base version, and carries it across
 * Android process boundaries as a Parcelable. CREATOR rebuilds an instance through the Parcel
 * constructor, which reads the five strings in the order writeToParcel writes them.
 */
package com.zallelio.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    private String      deviceId;
    private String      deviceName;
    private String      deviceMac;
    private String      deviceModel;
    private String      deviceBaseVersion;
    
    public DeviceInfo()
    {
        
    }
    
    public DeviceInfo(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * Android uses this factory to unmarshal single instances and typed arrays; newArray returns
     * an array of nulls for the caller to fill.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {

        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }

    };
    
    public String getDeviceMac()
    {
        return this.deviceMac;
    }


    /**
     * The read order must match writeToParcel exactly, because a Parcel holds values by position;
     * reordering either side shifts each value into the wrong field.
     */
    void readFromParcel(Parcel in)
    {
        deviceId           = in.readString();
        deviceName         = in.readString();
        deviceMac          = in.readString();
        deviceModel        = in.readString();
        deviceBaseVersion  = in.readString();
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public void setDeviceMac(String deviceMac)
    {
        this.deviceMac = deviceMac;
    }

    public String getDeviceBaseVersion()
    {
        return deviceBaseVersion;
    }

    public void setDeviceModel(String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    public void setDeviceBaseVersion(String deviceBaseVersion)
    {
        this.deviceBaseVersion = deviceBaseVersion;
    }


    @Override
    public int describeContents() {
        // Returns zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceMac);
        dest.writeString(deviceModel);
        dest.writeString(deviceBaseVersion);
    }

}
