/*
 * A thin pass-through to android.util.Base64; the flags choose the variant, for example NO_WRAP
 * for output with no line breaks.
 */
package com.obtedex.core.common.util;

import android.util.Base64;

/**
 * Base64 with android.util.Base64 flags.
 */
public class Base64Util {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    /** Throws IllegalArgumentException on bad input. */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
