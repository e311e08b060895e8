// Stand-in for the card SDK's LogUtil: debug log (no registry serves it).
package com.zallelio.iface.sdk.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
