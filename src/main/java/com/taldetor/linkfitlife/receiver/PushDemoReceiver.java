/*
 * Handles push broadcasts whose Bundle extra action selects the work. For 10001 it sends feedback
 * through PushManager, decodes the payload with PayloadDecoder and parses it with fastjson into a
 * SysMsg. It then stores the message through MessageHelper and posts a notification if the message
 * targets everyone or the logged-in user. For 10002 it saves the reported client id on
 * LinkfitLifeApp.
 */
package com.taldetor.linkfitlife.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.taldetor.basezkkj.util.PayloadDecoder;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.database.MessageHelper;
import com.taldetor.linkfitlife.bean.SysMsg;
import com.taldetor.linkfitlife.ui.act.SystemMsgActivity;
import com.taldetor.linkfitlife.ui.act.WebActivity;

import java.util.Calendar;

public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * Static and shared by all instances. It is incremented before each post and used as both the
     * notification id and the PendingIntent request code, so each message gets its own
     * notification and intent. The first one uses 11.
     */
    private static int notificationId = 10;
    public static int messageCount = 0;
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // The bytes are turned into a String with the platform default charset before
                    // decoding.
                    String data = PayloadDecoder.decode(new String(payload));
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    try {
                        SysMsg sysMsg = JSON.parseObject(data, SysMsg.class);
                        if (sysMsg == null)
                            return;
                        // Creation time is the local receive time, and status is forced to 0
                        // before the insert. countUnread runs right after the insert.
                        sysMsg.setCreatetime(Calendar.getInstance().getTimeInMillis());
                        sysMsg.setStatus(0);
                        MessageHelper messageHelper = new MessageHelper(context);
                        messageHelper.insert(sysMsg);
                        messageHelper.countUnread();
                        messageHelper.close();
                        String userId = LinkfitLifeApp.getInstance().getUserid();
                        // Every parsed message is stored, but the notification shows only for
                        // userid "0" or the logged-in user. Example: message userid 42 with app
                        // user 42 notifies, while with user 7 or no login it is stored silently.
                        if (!sysMsg.getUserid().equals("0") && (TextUtils.isEmpty(userId) || !sysMsg.getUserid().equals(userId))) {
                            return;
                        }
                        showNotification(context, sysMsg);
                    } catch (Exception e) {
                        Logger.error("PushDemoReceiver", "josn 解析出错:" + e.toString());
                    }
                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Logger.info("PushDemoReceiver", "clientid:" + cid);
                LinkfitLifeApp.getInstance().setClientId(cid);
                break;
            default:
                break;
        }
    }

    /**
     * 系统消息通知
     */
    private void showNotification(Context context, SysMsg sysMsg) {
        String titile = sysMsg.getTitle();
        if (TextUtils.isEmpty(titile))
            titile = context.getString(R.string.app_name);
        notificationId++;
        //弹窗
        Intent intent;
        // Types 1 and 2 both open WebActivity with the message's Android URL as link. Every other
        // type opens SystemMsgActivity.
        if (sysMsg.getType() == 1) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("link", sysMsg.getAndroidurl());
        } else if (sysMsg.getType() == 2) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("link", sysMsg.getAndroidurl());
        } else {
            intent = new Intent(context, SystemMsgActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The unique request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of earlier
        // notifications' intents. FLAG_IMMUTABLE stops whoever fires the intent from filling in
        // fields.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher)).setTicker(titile)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(titile)
                .setContentText(sysMsg.getTxt());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later show a notification only in a channel, with the channel's sound.
            boolean sound = PrefsHelper.getInstance(context).getBoolean("sound_tip", true);
            NotificationChannel channel = new NotificationChannel(sound ? "system_msg" : "system_msg_silent",
                    sound ? "系统消息" : "系统消息（静音）", NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        Notification notification = builder.getNotification();

        // These fields decide sound on devices without channels.
        if (PrefsHelper.getInstance(context).getBoolean("sound_tip", true)) {
            notification.defaults = Notification.DEFAULT_SOUND;
        } else {
            notification.sound = null;
        }
        notification.contentIntent = contentIntent;
        notificationManager.notify(notificationId, notification);

    }
}
