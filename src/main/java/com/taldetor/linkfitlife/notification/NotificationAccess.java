/*
 * Answers whether the app's notification listener is switched on by looking for its component name
 * in the secure setting of enabled listeners. It also copies a notification's standard text extras
 * into a NotificationInfo. parse expects info.notification to be set and info.messages to be an
 * existing list, which it only adds to.
 */
package com.taldetor.linkfitlife.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Notification-listener access and the reading of a posted notification's texts.
 */
public class NotificationAccess {

    /**
     * Whether the user has granted NotificationService access to notifications.
     */
    public static boolean isEnabled(Context context) {
        // A null setting is treated as no access at all.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String service = new ComponentName(context, NotificationService.class).flattenToString();
        return listeners != null && listeners.contains(service);
    }

    /**
     * Fills title, summary, currentMessage, messages and info from the notification's extras.
     */
    static void parse(NotificationInfo info) {
        Bundle extras = info.notification.extras;
        info.title = text(extras.getCharSequence(Notification.EXTRA_TITLE));
        info.summary = text(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
        info.currentMessage = text(extras.getCharSequence(Notification.EXTRA_TEXT));
        info.info = text(extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        // Inbox-style notifications fill EXTRA_TEXT_LINES. Other notifications leave messages as
        // they were.
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (lines != null) {
            for (CharSequence line : lines) {
                info.messages.add(line.toString());
            }
        }
    }

    /**
     * Keeps a missing extra as null instead of turning it into the string "null".
     */
    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }
}
