/*
 * Shares to QQ with ShareSDK. One set of share parameters is filled, and a listener is registered
 * on the QQ platform that turns each outcome (done, failed or cancelled) into a short toast. The
 * share is then started.
 */
package com.taldetor.linkfitlife.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class ShareUtils {
    /**
     * Shares title, text and picture with a link to QQ through ShareSDK and toasts the outcome.
     */
    public static void share(final Context context, String title, String text, String imageUrl, String url) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(url);
        params.setText(text);
        params.setImageUrl(imageUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Set before share() so that the outcome of this call reaches the listener.
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                toast(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                toast(context, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                toast(context, "分享已取消");
            }
        });
        qq.share(params);
    }

    private static void toast(final Context context, final String msg) {
        // A Toast needs a looper thread, so posting to the main looper lets the callbacks toast
        // whatever thread ShareSDK calls them on; the context is held until the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
