/*
 * Returns the device record's UTDID, or a fixed placeholder string when no record exists or its
 * UTDID is null or empty.
 */
package com.obtedex.cache;

import android.content.Context;

import com.obtedex.core.common.util.StringUtil;

public class DeviceIdHelper {

	public static String getUtdid(Context context)
	{
		String ret = "ffffffffffffffffffffffff";
		
		DeviceRecord record = DeviceRecordProvider.getRecord(context);
		if (record != null)
		{
			if (!StringUtil.isEmpty(record.getUtdid()))
			{
				ret = record.getUtdid();
			}
		}
		
		
		return ret;
	}
	
	
}
