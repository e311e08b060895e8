// Stand-in for the Getui push SDK's PushManager (no registry serves it; its push channel needs
// Getui's servers). It keeps what the app tells it in memory and hands the app a client id the
// way the SDK does: a broadcast with action 10002 to the receiver of
// "com.igexin.sdk.action.<PUSH_APPID meta-data>" in the app's own package.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private String clientId;
    private String alias;
    private final List<String> feedbacks = new ArrayList<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Gives this install a client id (kept for the process) and broadcasts it to the app.
     */
    public void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Object appId = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.get("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no app id: nothing to send to
        }
        if (appId == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", clientId);
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /**
     * Keeps the alias bound to this client; false before initialize.
     */
    public boolean bindAlias(Context context, String alias) {
        if (clientId == null || alias == null) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    /**
     * Keeps the receipt "taskid,messageid,actionid"; false when an id is missing.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (taskid == null || messageid == null) {
            return false;
        }
        feedbacks.add(taskid + "," + messageid + "," + actionid);
        return true;
    }

    /**
     * Read-back for tests: the alias bound last, or null.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Read-back for tests: the receipts sent so far.
     */
    public List<String> getFeedbacks() {
        return feedbacks;
    }
}
