/*
 * Checks DeviceIdHelper.getUtdid against a value stored in shared preferences under UtdidStore's
 * name and key. It also checks that UtdidEncryptor's output comes back unchanged through
 * UtdidDecryptor or through the encryptor's own decryptUtdid. Finally, decodeUtdid must return
 * null for a string that encryptUtdidBytes did not produce.
 */
package com.obtedex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeviceIdHelper.getUtdid over the stored record, and the encryptor/decryptor pair. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {

    @Test
    public void utdidIsTheDefaultUntilOneIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored yet in this fresh sandbox, so the fixed default is returned.
        assertEquals("ffffffffffffffffffffffff", DeviceIdHelper.getUtdid(context));

        // Stored packed, with the line end Base64 DEFAULT leaves; the record drops it.
        String packed = new UtdidEncryptor().encryptUtdid("VVREMDEyMzQ1Njc4OWFi\n");
        // commit writes synchronously, so the value is in place before getUtdid reads it two lines
        // later.
        context.getSharedPreferences(UtdidStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(UtdidStore.KEY_UTDID, packed).commit();
        assertEquals("VVREMDEyMzQ1Njc4OWFi", DeviceIdHelper.getUtdid(context));
    }

    @Test
    public void encryptorAndDecryptorRoundTrip() {
        String packed = new UtdidEncryptor().encryptUtdid("utdid-1");
        // The packed form must not contain the plain value.
        assertFalse(packed.contains("utdid-1"));
        assertEquals("utdid-1", new UtdidDecryptor().decryptUtdid(packed));
        assertEquals("utdid-1", new UtdidEncryptor().decryptUtdid(packed));

        String packedBytes = new UtdidEncryptor().encryptUtdidBytes("utdid-2".getBytes());
        assertEquals("utdid-2", new UtdidDecryptor().decodeUtdid(packedBytes));
        // A Base64 string that encryptUtdidBytes did not make must give null, not an exception.
        assertNull(new UtdidDecryptor().decodeUtdid("bm90IHBhY2tlZA=="));
    }
}
