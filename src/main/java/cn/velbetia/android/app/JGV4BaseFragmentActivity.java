/*
 * Fragment-activity base that reports each lifecycle step to ActivityManager and, on create, start
 * and resume, stores itself in AppGlobals.currentActivity and its own static context field. That
 * field is separate from JGBaseActivity.context. Pause, stop and destroy only report status, so
 * the references stay on this activity until another activity comes forward.
 */
package cn.velbetia.android.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.velbetia.android.base.AppGlobals;
import cn.velbetia.android.message.MessageDispatcher;
import cn.velbetia.android.util.ActivityManager;

public class JGV4BaseFragmentActivity extends FragmentActivity {

    public static Context context; //上下文

    protected MessageDispatcher messageHandler; //消息处理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Returning false from an override leaves orientation unlocked; the request precedes
        // super.onCreate.
        if (isPortraitOnly())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        AppGlobals.currentActivity = this;
        context = this;
        // This is a per-activity handler bound to the UI thread, and it dispatches through the
        // same static listener map as the singleton.
        messageHandler = new MessageDispatcher();
        ActivityManager.updateStatus(this, ActivityManager.ActivityStatus.CREATE);

    }

    protected boolean isPortraitOnly() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppGlobals.currentActivity = this;
        context = this;
        ActivityManager.updateStatus(this, ActivityManager.ActivityStatus.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppGlobals.currentActivity = this;
        context = this;
        ActivityManager.updateStatus(this, ActivityManager.ActivityStatus.RESUME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager.updateStatus(this, ActivityManager.ActivityStatus.STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.updateStatus(this, ActivityManager.ActivityStatus.DESTROY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.updateStatus(this, ActivityManager.ActivityStatus.PAUSE);
    }
}
