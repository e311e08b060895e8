/*
 * A lazily made singleton holding BaseActivity instances in opening order, so the last element is
 * the top screen. finishActivity takes an activity off the stack before calling finish, so the
 * later removeActivity from onDestroy finds nothing and does nothing.
 */
package com.taldetor.basezkkj.common;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The open screens, oldest first. BaseActivity adds itself on create and leaves on destroy.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final Stack<BaseActivity> activityStack = new Stack<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Hands out the live stack itself, so any change the caller makes changes this list.
     */
    public Stack<BaseActivity> getActivityStack() {
        return activityStack;
    }

    public void addActivity(BaseActivity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activityStack.remove(activity);
    }

    /**
     * The screen opened last, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes the activity and takes it off the stack at once.
     */
    public void finishActivity(BaseActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            // Each pass removes the top element through finishActivity, so the loop ends once all
            // are gone; with three screens, the newest is finished first.
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Closes every screen and ends the process.
     */
    public void exitApp(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
