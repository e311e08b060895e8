/*
 * Application base that installs MultiDex when the base context is attached, then in onCreate
 * creates the shared message dispatcher and publishes itself through AppGlobals.
 */
package cn.velbetia.android.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.velbetia.android.base.AppGlobals;
import cn.velbetia.android.message.MessageDispatcher;

public class JGBaseApplication extends MultiDexApplication
{

    public MessageDispatcher mHandler;

    /**
     * Returns null until onCreate has assigned AppGlobals.application.
     */
    public static JGBaseApplication getInstance() {
        return AppGlobals.application;
    }

    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(context);
        android.support.multidex.MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        MessageDispatcher.getInstance();
        AppGlobals.application = this;
        this.mHandler = new MessageDispatcher();
    }
}
