/*
 * Groups a running-service check with small decoders for the band's frame bytes. Unsigned and
 * high-byte reads combine into 16-bit values, BCD bytes become date fields, and the hex formatting
 * renders frames as text for display or logs.
 */
package com.taldetor.linkfitlife.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Helpers for services and for reading the band's frames.
 */
public class ServiceUtils {
    /** The mode byte of the band's alarm frames (0x23 set, 0x24 query). */
    public static final int clockMode = 1;

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. On newer Android versions the list
        // holds only the calling app's own services, which is enough to check its own.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Exact match on the fully qualified class name, package included.
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The byte as 0..255. */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /** The byte as the high byte of a little-endian 16-bit number, e.g. 0x02 gives 512. */
    public static int toHighByte(byte b) {
        // Masking first keeps a byte above 0x7F from sign-extending; e.g. (byte) 0x88 gives 0x8800
        // = 34816. Adding toUnsigned of the low byte gives the whole number.
        return (b & 0xFF) << 8;
    }

    /** A BCD date byte as its decimal value, e.g. 0x17 gives 17. */
    public static int dateByteToInt(byte b) {
        // Each nibble is one decimal digit. The high nibble is masked after the shift so the sign
        // bits of a negative byte drop out; e.g. (byte) 0x99 shifts to -7, and masking gives 9, so
        // the result is 99.
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    /** The byte's two hex digits, which read a BCD byte as decimal text, e.g. 0x09 gives "09". */
    public static String byteToString(byte b) {
        // Always two lower-case digits; e.g. (byte) 0xAB gives "ab". The mask stops a negative
        // byte being formatted as its sign-extended int.
        return String.format("%02x", b & 0xFF);
    }

    /** Bytes as hex pairs separated by spaces, e.g. "4b 00 13 88". */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string; a space goes only between pairs, never before the
        // first or after the last.
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(byteToString(bytes[i]));
        }
        return sb.toString();
    }
}
