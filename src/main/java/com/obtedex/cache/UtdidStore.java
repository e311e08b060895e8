/*
 * A lazily made singleton over one private preferences file. readUtdid fetches the packed value
 * stored under KEY_UTDID and hands it to UtdidDecryptor to unpack.
 */
package com.obtedex.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the device's UTDID is kept: app preferences hold it packed by UtdidEncryptor.encryptUtdid.
 */
public class UtdidStore {

    static final String PREFS_NAME = "obtedex_cache";
    static final String KEY_UTDID = "utdid";

    private static UtdidStore instance;

    private final SharedPreferences prefs;

    private UtdidStore(Context context) {
        // Uses the application context, so the singleton never holds on to the activity or service
        // that first asked for it.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UtdidStore getInstance(Context context) {
        if (instance == null) {
            instance = new UtdidStore(context);
        }
        return instance;
    }

    /** The stored UTDID, or null when none is stored or it cannot be unpacked. */
    public String readUtdid() {
        return new UtdidDecryptor().decryptUtdid(prefs.getString(KEY_UTDID, null));
    }
}
