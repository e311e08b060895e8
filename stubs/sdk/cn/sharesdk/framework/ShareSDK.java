// Stand-in for ShareSDK's ShareSDK entry class (no registry serves it; its QQ sign-in and share
// need the QQ app and Tencent's servers). Only QQ is known here.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

    private static QQ qq;

    /**
     * Nothing to set up: no app key is checked here.
     */
    public static void initSDK(Context context) {
    }

    /**
     * The one platform object per name, or null for a platform that is not known here.
     */
    public static Platform getPlatform(String name) {
        if (!QQ.NAME.equals(name)) {
            return null;
        }
        if (qq == null) {
            qq = new QQ();
        }
        return qq;
    }
}
