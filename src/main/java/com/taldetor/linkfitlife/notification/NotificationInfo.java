/*
 * Holds the details gathered from one posted or removed Android notification and renders them as a
 * multi-line string for logging. Only the constructor arguments are set on creation; the other
 * fields are package-visible and are filled in afterwards by code in the same package.
 */
package com.taldetor.linkfitlife.notification;

import android.app.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationInfo {


    /**
     * The constructor always overwrites this initial value with its argument.
     */
    String defaultText = "unknow";
    String packageName;
    String title;
    String summary;
    String currentMessage;
    List<String> messages = new ArrayList<String>();
    String info;
    String appName;
    String time;
    Notification notification;
    public boolean isOngoing;

    public NotificationInfo(String packageName, String defaultText, Notification notification) {
        this.packageName = packageName;
        this.defaultText = defaultText;
        this.notification = notification;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each message becomes a line like "message[0]text"; an empty list adds nothing to the
        // output.
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                sb.append("message[" + i + "]" + messages.get(i) + "\n");
            }
        }
        return "[ packageName ] " + packageName + "\n[ appName ] " + appName + "\n[ defaultText ] " + defaultText + "\n[ title ] " + title + "\n[ summary ] " + summary + "\n[ currentMessage ] " + currentMessage + "\n[ list message ]" + sb.toString()
                + "[ info ] " + info + "\n[ time ] " + time + "\n[ isOngoing ]" + isOngoing;

    }

}
