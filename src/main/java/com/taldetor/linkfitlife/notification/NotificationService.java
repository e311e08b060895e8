/*
 * Listens for status-bar notifications. On each post it makes sure BleService is running, strips
 * one leading "[" and one trailing "]" from the ticker text, and builds a NotificationInfo by
 * parsing the notification, looking up the app label and stamping the time. If the label fits the
 * WeChat or QQ name and the matching preference flags are on, it sends a local broadcast. Removed
 * notifications go through the same build step but are only logged.
 */
package com.taldetor.linkfitlife.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Description:通知栏监听器：同时监听微信/qq
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    /**
     * Labels are tested with weixinAppName.contains(label), so any label that is a substring of
     * this text matches, not only an exact one.
     */
    public String weixinAppName = "微信";
    public String qqAppName = "QQ";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("NotificationService", "NotificationService.onCreate");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // false makes buildNotificationInfo return null when the resolved app label is blank.
        boolean isRmoveHandler = false;
        // Runs on every posted notification, before any filtering, so any notification can start
        // BleService if it is not listed as running.
        if (!ServiceUtils.isServiceRunning(this, "com.taldetor.linkfitlife.service.BleService")) {
            Intent intent = new Intent(this, BleService.class);
            startService(intent);
        } else {
            Logger.info("NotificationService", "服务已经启动了！！");
        }
        String packageName = sbn.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            Notification notification = sbn.getNotification();
            if (notification != null) {
                String defaultText = "";
                if (notification.tickerText != null) {
                    // Removes a single leading "[" and a single trailing "]", e.g. "[Alice]"
                    // becomes "Alice", while "[2]hello" becomes "2]hello".
                    defaultText = notification.tickerText.toString().replaceAll("^\\[|\\]$", "");
                }
                Logger.debug("NotificationService", "[onNotificationPosted]" + "packageName：" + packageName + "\n" + "defaultText：" + defaultText);
                NotificationInfo notificationInfo = buildNotificationInfo(isRmoveHandler, packageName, defaultText, notification, getActivePackageNames());
                if (notificationInfo != null) {
                    sendTipBroadcast(notificationInfo);
                } else {
                    Logger.debug("NotificationService", "mmeMessageCallBack = null:-------------- ");
                }
            }
        }
    }

    /**
     * Both branches require the global phone_message_tip_flag plus an app-specific flag. The QQ
     * branch also needs non-empty ticker text. The broadcasts carry no extras, so receivers learn
     * only which app posted.
     */
    private void sendTipBroadcast(NotificationInfo notificationInfo) {
        if (notificationInfo != null && notificationInfo.getAppName() != null) {
            String appName = notificationInfo.getAppName();
            // The check runs from the fixed name toward the label, so the label "QQ" matches
            // qqAppName but "QQ Mail" does not, because "QQ".contains("QQ Mail") is false.
            if (weixinAppName.contains(appName)) {// 微信
                if (PrefsHelper.getInstance(this).getBoolean("phone_message_tip_flag") && PrefsHelper.getInstance(this).getBoolean("weixin_tip_flag")) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(NotificationService.this);
                    Intent i = new Intent("com.taldetor.linkfitlife.action.weixincoming");
                    broadcastManager.sendBroadcast(i);
                }
            } else if (qqAppName.contains(appName)) {// QQ
                if (!TextUtils.isEmpty(notificationInfo.defaultText)) {
                    if (PrefsHelper.getInstance(this).getBoolean("phone_message_tip_flag") && PrefsHelper.getInstance(this).getBoolean("qq_tip_flag")) {
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(NotificationService.this);
                        Intent i = new Intent("com.taldetor.linkfitlife.action.qqcoming");
                        broadcastManager.sendBroadcast(i);
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // true keeps infos whose app label is blank, because removals are only logged.
        boolean isRmoveHandler = true;
        String packageName = sbn.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            Logger.debug("NotificationService", "NotificationService.onNotificationRemoved ignoring, spurious sbn with no package, sbn: " + sbn);
        } else {
            Notification notification = sbn.getNotification();
            if (notification == null) {
                Logger.debug("NotificationService", "NotificationService.onNotificationRemoved ignoring, notification is null, package: " + packageName);
            } else {
                String defaultText = "";
                if (notification.tickerText != null) {
                    defaultText = notification.tickerText.toString().replaceAll("^\\[|\\]$", "");
                }
                Logger.debug("NotificationService", "[onNotificationPosted]" + "packageName：" + packageName + "\n" + "defaultText：" + defaultText);
                NotificationInfo notificationInfo = buildNotificationInfo(isRmoveHandler, packageName, defaultText, notification, getActivePackageNames());
                List<String> activePackages = getActivePackageList();
                // Logs only when the removed notification's package has no notification left in
                // the active list. A null active list skips the log.
                if (notificationInfo != null && activePackages != null && !activePackages.contains(packageName)) {
                    Logger.debug("NotificationService", "notificationInfo: " + notificationInfo.toString());
                }
            }
        }
    }

    /**
     * Collects the distinct package names of the currently active notifications, skipping null
     * names. The result is null when getActiveNotifications returns null.
     */
    private String[] getActivePackageNames() {
        StatusBarNotification[] current = getActiveNotifications();
        String[] packageNames;
        if (current == null) {
            packageNames = null;
        } else {
            Set<String> currentList = new HashSet<String>();
            for (int i = 0; i < current.length; i++) {
                String packageName = current[i].getPackageName();
                if (packageName != null) {
                    currentList.add(packageName);
                }
            }
            packageNames = currentList.toArray(new String[currentList.size()]);
        }
        return packageNames;
    }

    /**
     * Same source as getActivePackageNames, but duplicates and order are kept in a List, and the
     * result is likewise null when there are no active notifications to read.
     */
    private List<String> getActivePackageList() {
        StatusBarNotification[] current = getActiveNotifications();
        List<String> packages;
        if (current == null) {
            packages = null;
        } else {
            packages = new ArrayList<String>();

            for (int i = 0; i < current.length; i++) {
                String packageName = current[i].getPackageName();
                if (packageName != null) {
                    packages.add(packageName);
                }
            }
        }
        return packages;
    }

    /**
     * Synchronized on the service instance, so concurrent post and remove callbacks build one info
     * at a time. It returns null if any step throws, or for a posted notification whose app label
     * is blank.
     */
    public synchronized NotificationInfo buildNotificationInfo(
            boolean isRmoveHandler, String packageName, String defaultText, Notification notification, String[] currentPackageNames) {
        NotificationInfo notificationInfo = new NotificationInfo(packageName, defaultText, notification);
        notificationInfo.isOngoing = true;
        if (notificationInfo.isOngoing) {
            try {
                NotificationAccess.parse(notificationInfo);
                // Stays in place when the package is not installed. A label that is not a String
                // makes the cast below throw, and the outer catch turns that into a null result.
                String appName = "(unknown)";
                try {
                    final PackageManager packageManager = LinkfitLifeApp.getInstance().getPackageManager();
                    final ApplicationInfo appInfo = packageManager.getApplicationInfo(notificationInfo.packageName, 0);
                    if (appInfo != null) {
                        appName = (String) packageManager.getApplicationLabel(appInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                notificationInfo.appName = appName;
                // Records when the info was built, not when the notification was posted, e.g.
                // "14:05" in 24-hour form.
                notificationInfo.time = formatTime(System.currentTimeMillis(), "HH:mm");
                Logger.debug("NotificationService", "***********************\n[ notificationInfo.appName.trim() ]" + notificationInfo.appName.trim() + "\n" + "[ notificationInfo.title ]" + notificationInfo.title + "\n" + "[  notificationInfo.summary ]" + notificationInfo.summary);
                // Only posted notifications are dropped here; trim() means a label of spaces
                // counts as blank.
                if (!isRmoveHandler && TextUtils.isEmpty(notificationInfo.appName.trim())) {
                    Logger.warn("NotificationService", "NotificationHandler.handleAndroidNotification - title and  message is Emapty ");
                    notificationInfo = null;
                }
            } catch (Exception e) {
                // Covers failures from parsing, label lookup and time formatting alike; the
                // notification object is logged with the error.
                Logger.error("NotificationService", "NotificationHandler.handleAndroidNotification - an error occurred processing the Android notification: " + notificationInfo.notification, e);
                notificationInfo = null;
            }
        } else {
            notificationInfo = null;
        }
        return notificationInfo;
    }

    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern in the default
     * locale and time zone, e.g. "HH:mm" gives "09:30". A new formatter is built per call because
     * SimpleDateFormat instances should not be shared between threads.
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sDateFormat.format(calendar.getTime());
    }

}
