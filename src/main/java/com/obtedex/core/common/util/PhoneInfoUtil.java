/*
 * Two lookups through the TelephonyManager system service that never throw and never return null,
 * so callers can use the results directly, for example in string concatenation.
 */
package com.obtedex.core.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone identifiers; "" when the phone gives none or refuses (no READ_PHONE_STATE, or Android 10+
 * where ordinary apps may not read them).
 */
public class PhoneInfoUtil {

    public static String getImei(Context context) {
        // Catches every exception, including the SecurityException for a missing permission and
        // the NullPointerException if the service is absent, and maps each of them to "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
