/*
 * Reacts to the bleChecked broadcast and ignores every other action. It starts BleService unless
 * ServiceUtils finds it already running, and opens the notification-listener settings when
 * NotificationAccess reports them disabled. It then re-sends the same action through
 * LocalBroadcastManager so that receivers registered inside the app hear it.
 */
package com.taldetor.linkfitlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.taldetor.basezkkj.util.Logger;
import com.taldetor.linkfitlife.notification.NotificationAccess;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.utils.ServiceUtils;

/**
 * 收到BLE选择的广播后启动服务
 */
public class BleCheckedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 得到广播的名字
        String action = intent.getAction();
        if (action.equals("com.taldetor.linkfitlife.action.bleChecked")) {
            // The check matches by full class-name string, so it must stay equal to BleService's
            // real name. Otherwise a running service would get a second start request.
            if (!ServiceUtils.isServiceRunning(context, "com.taldetor.linkfitlife.service.BleService")) {
                Intent serviceIntent = new Intent(context, BleService.class);
                context.startService(serviceIntent);
            } else {
                Logger.info("BleCheckedReceiver", "服务已经启动了！！");

            }
            if (!NotificationAccess.isEnabled(context)) {
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                // NEW_TASK is required because a receiver's Context is not an Activity. NO_HISTORY
                // keeps the settings screen off the back stack once the user leaves it.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent senderIntent = new Intent("com.taldetor.linkfitlife.action.bleChecked");
            broadcastManager.sendBroadcast(senderIntent);
        }
    }
}
