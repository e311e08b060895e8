/*
 * Starts BleService every time it fires, then opens notification-listener settings if
 * NotificationAccess reports access disabled. It checks neither the action nor whether the service
 * already runs.
 */
package com.taldetor.linkfitlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.taldetor.linkfitlife.notification.NotificationAccess;
import com.taldetor.linkfitlife.service.BleService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BleService.class);
        context.startService(serviceIntent);

        if (!NotificationAccess.isEnabled(context)) {
            Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // NEW_TASK is needed to launch an activity from a receiver Context.
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
        }
    }
}
