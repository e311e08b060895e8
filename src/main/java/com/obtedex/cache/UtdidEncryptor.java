/*
 * Encrypts and decrypts UTDID strings with CryptoUtil under a key set once in the constructor;
 * encryptUtdidBytes Base64-encodes raw bytes without line breaks before encrypting, and
 * UtdidDecryptor.decodeUtdid removes that layer after decrypting.
 */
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
		return CryptoUtil.encrypt(this.key, lB64String);
	}

	public String encryptUtdid(String mUtdidString) {
		return CryptoUtil.encrypt(this.key, mUtdidString);
	}

	public String decryptUtdid(String mPackedUtdid) {
		return CryptoUtil.decrypt(this.key, mPackedUtdid);
	}
}
