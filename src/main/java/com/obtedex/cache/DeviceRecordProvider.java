/*
 * Builds and caches one process-wide device record. getRecord returns the cached record or, when
 * there is none, calls createRecord, which reads the stored UTDID through UtdidStore and fills in
 * IMEI, IMSI and the current time. It then stamps the record with an Adler32 checksum from
 * computeChecksum over those fields. getRecord is synchronized on the class, and createRecord also
 * holds lock around the store read and the record build.
 */
package com.obtedex.cache;

import android.content.Context;

import com.obtedex.core.common.util.PhoneInfoUtil;
import com.obtedex.core.common.util.StringUtil;

import java.util.zip.Adler32;

public class DeviceRecordProvider {

	final static Object lock = new Object();
	private static DeviceRecord cachedRecord = null;
	static String defaultValue = "";

	/**
	 * 创建校验和Checksum
	 * 
	 * @param utdidInfo
	 */
	static long computeChecksum(DeviceRecord utdidInfo) {
		long            checksumLong = 0;

		if (utdidInfo != null)
		{
			// 计算校验和
			String checksum = String.format("",
					utdidInfo.getUtdid(), // utdid
					utdidInfo.getDeviceId(), // deviceId
					utdidInfo.getCreateTimestamp(), // createTime
					utdidInfo.getImsi(), // imsi
					utdidInfo.getImei());

			// The Adler32 value is taken only over a non-empty formatted string; otherwise, or for
			// a null record, the checksum stays 0.
			if (!StringUtil.isEmpty(checksum))
			{
				Adler32 adler32 = new Adler32();
				adler32.reset();
				adler32.update(checksum.getBytes());
				checksumLong = adler32.getValue();
			}
		}

		return checksumLong;
	}

	// 读取UTDID并生成设备记录，没有UTDID时返回 null
	private static DeviceRecord createRecord(Context context)
	{
		DeviceRecord utdidRecord = null;
		String       rawUtdid = "";

		if (context != null)
		{
			synchronized (lock)
			{
				long   calculatedChecksum = 0;

				UtdidStore utdidStore = UtdidStore.getInstance(context);

				rawUtdid = utdidStore.readUtdid();
				if (!StringUtil.isEmpty(rawUtdid))
				{
					// Only one trailing newline is removed; a value ending in two newlines keeps
					// the first.
					if (rawUtdid.endsWith("\n"))
					{
						rawUtdid = rawUtdid.substring(0, rawUtdid.length() - 1);
					}

					// 此时UTDID绝对不是空
					DeviceRecord ut = new DeviceRecord();

					// checksum 的计算只在内存中进行，所以utdid、deviceId、CreateTimestamp、IMSI、IMEI，只要有一个不对，均会导致 校验和 不对

					long  timeStamp = System.currentTimeMillis();
					String strIMEI  = PhoneInfoUtil.getImei(context);
					String strIMSI  = PhoneInfoUtil.getImsi(context);

					// The device ID is the IMEI itself.
					ut.setDeviceId(strIMEI);
					ut.setImei(strIMEI);
					ut.setCreateTimestamp(timeStamp);
					ut.setImsi(strIMSI);
					ut.setUtdid(rawUtdid);

					calculatedChecksum = DeviceRecordProvider.computeChecksum(ut);


					ut.setCheckSum(calculatedChecksum);

					utdidRecord = ut;

				}
			}
		}
		
		return utdidRecord;
	}
	

	/**
	 * 获取DeviceRecord
	 * @return 如果没有UTDID，或者读取失败，则会返回 null
	 */
	public static synchronized DeviceRecord getRecord(Context context)
	{
		DeviceRecord ret = null;

		if(cachedRecord != null) // 存在
		{
			ret =  cachedRecord;
		}
		else // 不存在，应读取
		{
			if(context != null)
 			{
				ret = createRecord(context);

				// A null result is stored as well, which leaves cachedRecord null, so the next
				// call runs createRecord again.
				cachedRecord = ret;
			}
		}
			
		
		return ret;
	}
	
}
