package com.obtedex.cache;

import android.util.Base64;

import com.obtedex.core.common.util.Base64Util;
import com.obtedex.core.common.util.CryptoUtil;

import java.util.Random;

public class UtdidEncryptor {

	private static Random random = new Random();
	private String key = "";
	
	public UtdidEncryptor()
	{
		this.key = Base64Util.encodeToString(key.getBytes(), Base64.NO_WRAP);
	}

	public String encryptUtdidBytes(byte[] mUtdid) {
		String lB64String = Base64Util.encodeToString(mUtdid, Base64.NO_WRAP);
		String lEResult = CryptoUtil.encrypt(this.key,

				lB64String);

		return lEResult;
	}

	public String encryptUtdid(String mUtdidString) {
		String lEResult = CryptoUtil.encrypt(this.key,
				mUtdidString);
	
		return lEResult;
	}

	public String decryptUtdid(String mPackedUtdid) {
		String lUtdid = CryptoUtil.decrypt(this.key, mPackedUtdid);
		
		return lUtdid;
	}
}
