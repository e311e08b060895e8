package cn.velbetia.android.base;

import android.app.Activity;

import cn.velbetia.android.app.JGBaseApplication;

/**
 * Process-wide references set by the base application and the base activities.
 */
public class AppGlobals {

    /** Set in JGBaseApplication.onCreate. */
    public static JGBaseApplication application;

    /** The base activity that last ran onCreate, onStart or onResume. */
    public static Activity currentActivity;
}
