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
        Intent i1 = new Intent(context, BleService.class);
        context.startService(i1);

        if (!NotificationAccess.isEnabled(context)) {
            Intent i2 = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            i2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i2);
        }
    }
}
