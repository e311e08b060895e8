/*
 * Handles two actions. LongSeatTip shows a long toast, and an incoming SMS is relayed as a local
 * shortmessagecoming broadcast only when both phone_message_tip_flag and short_message_tip_flag
 * are true.
 */
package com.taldetor.linkfitlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;

public class MessageTipReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.taldetor.linkfitlife.LongSeatTip")) {
            Toast.makeText(context, R.string.long_seat_tip, Toast.LENGTH_LONG).show();
        } else if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            // The nested ifs act as a logical AND: the outer flag gates all phone and message
            // tips, the inner one only SMS. The message content is never read; only its arrival is
            // signalled.
            if (PrefsHelper.getInstance(context).getBoolean("phone_message_tip_flag"))
                if (PrefsHelper.getInstance(context).getBoolean("short_message_tip_flag")) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent senderIntent = new Intent("com.taldetor.linkfitlife.action.shortmessagecoming");
                    broadcastManager.sendBroadcast(senderIntent);
                }
        }

    }
}
