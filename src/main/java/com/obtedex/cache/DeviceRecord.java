/*
 * Holds one device's identifiers, creation time and checksum; the setters are package-private, so
 * only classes in this package, such as the record provider, fill it in, while outside code reads
 * the identifiers through the public getters.
 */
package com.obtedex.cache;

public class DeviceRecord 
{
    /**
     * Fields start as empty strings and zero, so a fresh record returns no nulls from its getters
     * until a setter stores one.
     */
    private String imei           = "";
    private String imsi           = "";
    private String deviceId       = "";
    private String utdid          = "";
    private long   createTimestamp = 0;
    private long   checkSum        = 0;

	
	
	void setCheckSum(long mCheckSum)
	{
		this.checkSum = mCheckSum;
	}
	
    long getCreateTimestamp()
	{
		return this.createTimestamp;
	}
	
	void setCreateTimestamp(long mCreateTimestamp)
	{
		this.createTimestamp = mCreateTimestamp;
	}

    public String getImei()
    {
        return this.imei;
    }

    void setImei(String imei)
    {
        this.imei = imei;
    }


    public String getImsi()
    {
        return this.imsi;
    }

    void setImsi(String imsi)
    {
        this.imsi = imsi;
    }


    public String getDeviceId()
    {
        return this.deviceId;
    }

    void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }


    public String getUtdid()
    {
        return this.utdid;
    }

    void setUtdid(String utdid)
    {
        this.utdid = utdid;
    }

}
