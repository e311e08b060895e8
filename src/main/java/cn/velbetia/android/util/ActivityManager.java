/*
 * A process-wide record, keyed by activity, of the last lifecycle step each one reported. Both
 * methods lock on the class, so reports and reads from different threads do not interleave.
 */
package cn.velbetia.android.util;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the last lifecycle status each base activity reported.
 */
public class ActivityManager {

    public enum ActivityStatus {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY
    }

    // Weak keys, so a finished activity is not held here.
    private static final Map<Activity, ActivityStatus> statuses = new WeakHashMap<Activity, ActivityStatus>();

    public static synchronized void updateStatus(Activity activity, ActivityStatus status) {
        // A later report overwrites the earlier one, so only the newest status is kept.
        statuses.put(activity, status);
    }

    /** The last status the activity reported, or null if it reported none. */
    public static synchronized ActivityStatus getStatus(Activity activity) {
        return statuses.get(activity);
    }
}
