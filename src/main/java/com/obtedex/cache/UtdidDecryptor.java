/*
 * Decrypts stored UTDID strings with CryptoUtil under a key set once in the constructor;
 * decodeUtdid also removes the Base64 layer that UtdidEncryptor.encryptUtdidBytes adds before
 * encrypting.
 */
package com.obtedex.cache;

import android.util.Base64;

import com.obtedex.core.common.util.Base64Util;
import com.obtedex.core.common.util.CryptoUtil;
import com.obtedex.core.common.util.StringUtil;

public class UtdidDecryptor
{

    private String key = "";

    public UtdidDecryptor()
    {
        // The field initializer runs before this body, so the key becomes the Base64 form (DEFAULT
        // flag) of the field's initial value.
        this.key = Base64Util.encodeToString(key.getBytes(), Base64.DEFAULT);
    }
    
    public String decryptUtdid(String mPackedUtdid)
    {
        return CryptoUtil.decrypt(this.key, mPackedUtdid);
    }

    public String decodeUtdid(String mUtdidWithBase64Encoding)
    {
        String  lB64DecodeUtdidBytes = null;

        String lEResult = CryptoUtil.decrypt(this.key, mUtdidWithBase64Encoding);
        
        // Null is returned when decryption yields nothing or when the decrypted text is not valid
        // Base64.
        if(!StringUtil.isEmpty(lEResult))
        {
            try
            {
                byte[] lUtdidByte = Base64Util.decode(lEResult, Base64.DEFAULT);
                lB64DecodeUtdidBytes = new String(lUtdidByte);
            }
            catch(IllegalArgumentException  ex)
            {
                lB64DecodeUtdidBytes = null;
            }
        }
        
        return lB64DecodeUtdidBytes;
    }
}
