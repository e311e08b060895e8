// Stand-in for the Getui push SDK's PushManager (no registry serves it; its push channel needs
// Getui's servers). It keeps what the app tells it in memory and hands the app what the SDK hands
// it, as the SDK does: broadcasts to the receiver of "com.igexin.sdk.action.<PUSH_APPID meta-data>"
// in the app's own package, action 10002 with the client id, action 10001 with a pushed message's
// payload (pushMessage: the way a run or test plays Getui's server).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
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
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", clientId);
        broadcast(context, extras);
    }

    /**
     * A message that Getui's server pushes to this client: its text goes to the app as the payload,
     * in UTF-8, with the task and message ids that the app acknowledges. Nothing arrives before
     * initialize.
     */
    public void pushMessage(Context context, String taskid, String messageid, String message) {
        if (clientId == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putByteArray("payload", message.getBytes(StandardCharsets.UTF_8));
        extras.putString("taskid", taskid);
        extras.putString("messageid", messageid);
        broadcast(context, extras);
    }

    private static void broadcast(Context context, Bundle extras) {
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
